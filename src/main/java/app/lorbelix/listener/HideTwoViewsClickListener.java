/*
 * Click handler that hides both the activity's coverLayout and its targetView, using GONE so that
 * neither keeps its space in the layout.
 */
package app.lorbelix.listener;

import android.view.View;

import com.yl.fadr.lorbelix.TestActivity;

public class HideTwoViewsClickListener implements View.OnClickListener {

  public final TestActivity activity;

  public HideTwoViewsClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.coverLayout.setVisibility(View.GONE);
    activity.targetView.setVisibility(View.GONE);
  }
}
