/*
 * Checks TestActivity's edit frame around test_tv using raw touch events. A down on the view shows
 * the cover 10 px outside it on every side. Moves on the position handle shift the view, moves on
 * the two resize handles shrink its height and width, and a background tap or close hide the
 * frame. touch stamps each event with the current uptime and then idles the main looper, so posted
 * work has run before the asserts.
 */
package com.yl.fadr.lorbelix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewTestScreenTest {

  private static void touch(View v, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    // Idling runs whatever the touch handlers posted, so later reads see the updated layout.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void tapFramesViewThatCanBeDraggedResizedAndClosed() {
    TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    View tv = activity.findViewById(R.id.test_tv);
    View cover = activity.findViewById(R.id.test_cover);
    assertEquals(View.GONE, cover.getVisibility());

    touch(tv, MotionEvent.ACTION_DOWN, 1, 1);
    assertEquals(View.VISIBLE, cover.getVisibility());
    // The frame starts 10 px before the view on each axis and is 20 px larger in each size, 10 on
    // either side.
    assertEquals(tv.getX() - 10, activity.coverInnerLayout.getX(), 0.01f);
    assertEquals(tv.getY() - 10, activity.coverInnerLayout.getY(), 0.01f);
    assertEquals(tv.getWidth() + 20, activity.coverInnerLayout.getLayoutParams().width);
    assertEquals(tv.getHeight() + 20, activity.coverInnerLayout.getLayoutParams().height);

    View position = activity.findViewById(R.id.cover_position);
    float x = tv.getX(), y = tv.getY();
    // Offsets are taken from the handle's centre: an event at centre + (10, 5) is expected to move
    // the view by 10 and 5.
    touch(position, MotionEvent.ACTION_MOVE, position.getWidth() / 2 + 10, position.getHeight() / 2 + 5);
    assertEquals(x + 10, tv.getX(), 0.01f);
    assertEquals(y + 5, tv.getY(), 0.01f);

    int height = tv.getHeight(), width = tv.getWidth();
    // With height 200 the event is at y 50, and the new height is expected to be (int) (200 *
    // 0.75) = 150. The same rule holds for width on cover_resize_2.
    touch(activity.findViewById(R.id.cover_resize), MotionEvent.ACTION_MOVE, 0, height / 4f);
    assertEquals((int) (height * 0.75f), tv.getLayoutParams().height);
    touch(activity.findViewById(R.id.cover_resize_2), MotionEvent.ACTION_MOVE, width / 4f, 0);
    assertEquals((int) (width * 0.75f), tv.getLayoutParams().width);

    // A tap on the background hides the frame only; close hides the frame and the view.
    activity.mainLayout.performClick();
    assertEquals(View.GONE, cover.getVisibility());
    assertEquals(View.VISIBLE, tv.getVisibility());
    // The frame is shown again first, because close acts on a frame that is visible.
    touch(tv, MotionEvent.ACTION_DOWN, 1, 1);
    activity.findViewById(R.id.cover_close).performClick();
    assertEquals(View.GONE, cover.getVisibility());
    assertEquals(View.GONE, tv.getVisibility());
  }
}
