/*
 * Click handler that closes the given ExtendableTabView and then, if a listener is set, reports
 * the close through tabDidClose; it is the counterpart of TabOpenListener.
 */
package app.tabview;

import android.view.View;

import com.yl.widgets.extendabletabview.ExtendableTabView;

/**
 * class for listen the action of closing the tab
 */


public class TabCloseListener implements View.OnClickListener {
    public final ExtendableTabView tabView;

    public TabCloseListener(ExtendableTabView tabView) {
        this.tabView = tabView;
    }

    @Override
    public void onClick(View v) {
        tabView.close();
        if (tabView.listener!=null) {
            tabView.listener.tabDidClose(tabView);
        }
    }
}
