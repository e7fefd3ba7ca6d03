/*
 * Makes the activity's shared targetView follow a finger dragged over the touched view,
 * re-highlighting it after each move through TestActivity.highlightView. Touches are consumed only
 * while a target is set.
 */
package app.lorbelix.listener;

import android.view.MotionEvent;
import android.view.View;

import com.yl.fadr.lorbelix.TestActivity;

public class DragTouchListener implements View.OnTouchListener {

  public final TestActivity activity;

  public DragTouchListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (activity.targetView != null) {
      // The touch point is relative to v, so adding it and subtracting half of v's size centres v
      // on the finger; e.g. v 100 wide, touch at x 80 moves the target right by 30.
      float targetX = activity.targetView.getX() + event.getX() - (v.getWidth() / 2);
      float targetY = activity.targetView.getY() + event.getY() - (v.getHeight() / 2);
      activity.targetView.setX(targetX);
      activity.targetView.setY(targetY);
      TestActivity.highlightView(activity, activity.targetView);
      return true;
    }
    return false;
  }
}
