package app.ui.web;

import android.webkit.WebSettings;
import android.widget.CompoundButton;

public class ForceDarkCheckListener implements CompoundButton.OnCheckedChangeListener {

  public final WebFragment owner;

  public ForceDarkCheckListener(WebFragment owner) {
    this.owner = owner;
  }

  /**
   * Records the choice under "forceDark" on owner.prefsEditor and applies it to the page's settings
   * at once, then applies the editor.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      owner.prefsEditor.putBoolean("forceDark", true);
      owner.webSettings.setForceDark(WebSettings.FORCE_DARK_ON);
    } else {
      owner.prefsEditor.putBoolean("forceDark", false);
      owner.webSettings.setForceDark(WebSettings.FORCE_DARK_OFF);
    }
    owner.prefsEditor.apply();
  }
}
