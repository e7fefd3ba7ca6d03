/*
 * Resizes the activity's targetView horizontally by touch, scaling its width by how far the touch
 * lies from the view's right edge. The left edge stays in place because X is not changed, and
 * touches are ignored when no target is set.
 */
package app.lorbelix.listener;

import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.yl.fadr.lorbelix.TestActivity;

public class WidthResizeTouchListener implements View.OnTouchListener {

  public final TestActivity activity;

  public WidthResizeTouchListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (activity.targetView != null) {
      // Width 200 with a touch at 50 gives 0.75, so the view becomes 150 wide. A touch at 300
      // gives -0.5, which abs turns into 0.5, so touches past the right edge also shrink the view.
      float x = 1.0f - event.getX() / (activity.targetView.getWidth());
      x = Math.abs(x);
      ConstraintLayout.LayoutParams layout =
          (ConstraintLayout.LayoutParams) activity.targetView.getLayoutParams();
      layout.width = (int) (activity.targetView.getWidth() * x);
      activity.targetView.setLayoutParams(layout);
      activity.targetView.post(() -> TestActivity.highlightView(activity, activity.targetView));
      return true;
    }
    return false;
  }
}
