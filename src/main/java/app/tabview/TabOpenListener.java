/*
 * Click handler that opens an ExtendableTabView. It marks the view as opened, reveals the tab_cl
 * layout with a slide animation chosen by the view's slideDirection, hides the tab_open icon, and
 * then calls tabDidOpen if a listener is set. MainActivity.onBackPressed reads the same opened
 * flag to decide whether Back closes the tab.
 */
package app.tabview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.yl.fadr.lorbelix.R;
import com.yl.widgets.extendabletabview.ExtendableTabView;

/**
 * class for listen the action of opening the tab
 */


public class TabOpenListener implements View.OnClickListener {
    public final ExtendableTabView tabView;

    public TabOpenListener(ExtendableTabView tabView) {
        this.tabView = tabView;
    }

    @Override
    public void onClick(View v) {
        tabView.opened = true;
        // open the tab
        ConstraintLayout tabCl = tabView.rootView.findViewById(ResourceIds.tab_cl);
        ImageView tabOpenIv = tabView.rootView.findViewById(ResourceIds.tab_open);

        int animId;
        // Direction code 0 slides from the bottom, 1 from the top and 2 from the right; any other
        // value, negatives included, falls through to sliding from the left.
        switch (tabView.slideDirection) {
            case 0:
                animId = R.anim.slide_from_bottom;
                break;
            case 1:
                animId = R.anim.slide_from_top;
                break;
            case 2:
                animId = R.anim.slide_from_right;
                break;
            default:
                animId = R.anim.slide_from_left;
        }

        Animation animation = AnimationUtils.loadAnimation(tabView.context, animId);
        tabCl.setVisibility(View.VISIBLE);
        tabCl.startAnimation(animation);
        tabOpenIv.setVisibility(View.GONE);
        
        if (tabView.listener != null) {
            tabView.listener.tabDidOpen(tabView);
        }
    }
}
