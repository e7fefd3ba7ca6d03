package app.ui.web;

import android.webkit.WebSettings;
import android.widget.CompoundButton;

public class ForceDarkCheckListener implements CompoundButton.OnCheckedChangeListener {

  public final WebFragment owner;

  public ForceDarkCheckListener(WebFragment owner) {
    this.owner = owner;
  }

  /**
   * Records the choice under "forceDark" on owner.editor and applies it to the web view at once.
   * The editor is not committed here.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      owner.editor.putBoolean("forceDark", true);
      owner.webView.setForceDark(WebSettings.FORCE_DARK_ON);
    } else {
      owner.editor.putBoolean("forceDark", false);
      owner.webView.setForceDark(WebSettings.FORCE_DARK_OFF);
    }
  }
}
