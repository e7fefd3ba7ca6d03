/*
 * Checkbox handler in which checking turns JavaScript off in owner.webSettings and unchecking
 * turns it back on. A toast then says the page must be refreshed for this to apply, and unlike the
 * dark-mode listener nothing is saved to preferences.
 */
package app.ui.web;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.yl.fadr.lorbelix.R;

public class ForceJsCheckListener implements CompoundButton.OnCheckedChangeListener {

  public final WebFragment owner;

  public ForceJsCheckListener(WebFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      owner.webSettings.setJavaScriptEnabled(false);
    } else {
      owner.webSettings.setJavaScriptEnabled(true);
    }
    Toast.makeText(owner.context, R.string.refresh_web_to_apply, Toast.LENGTH_SHORT).show();
  }
}
