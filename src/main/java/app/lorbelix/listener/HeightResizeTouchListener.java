/*
 * Resizes the activity's targetView from the top by touch, shrinking its height and shifting it
 * down as the finger moves into it. The highlight is redrawn afterwards, and touches are ignored
 * when no target is set.
 */
package app.lorbelix.listener;

import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.yl.fadr.lorbelix.TestActivity;

public class HeightResizeTouchListener implements View.OnTouchListener {

  public final TestActivity activity;

  public HeightResizeTouchListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (activity.targetView != null) {
      // y is the share of the height kept: height 200, touch at 50 gives 0.75, so the view becomes
      // 150 tall and its top moves down by 25. A touch below the bottom edge makes y negative and
      // falls through to return false.
      float y = 1.0f - event.getY() / (activity.targetView.getHeight());
      if (y >= 0) {
        y = Math.abs(y);
        activity.targetView.setY(activity.targetView.getY() + event.getY() / 2.f);

        ConstraintLayout.LayoutParams layout =
            (ConstraintLayout.LayoutParams) activity.targetView.getLayoutParams();
        layout.height = (int) (activity.targetView.getHeight() * y);
        activity.targetView.setLayoutParams(layout);
        // Posted rather than called directly, so the highlight is queued to run after this touch
        // callback has returned.
        activity.targetView.post(() -> TestActivity.highlightView(activity, activity.targetView));
        return true;
      }
    }
    return false;
  }
}
