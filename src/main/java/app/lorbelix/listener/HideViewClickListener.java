/*
 * Click handler that hides only the activity's coverLayout with GONE, leaving targetView as it is.
 */
package app.lorbelix.listener;

import android.view.View;

import com.yl.fadr.lorbelix.TestActivity;

public class HideViewClickListener implements View.OnClickListener {

  public final TestActivity activity;

  public HideViewClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.coverLayout.setVisibility(View.GONE);
  }
}
