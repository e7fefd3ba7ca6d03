package app.ui.web;

import android.view.View;

public class ButtonClickListener implements View.OnClickListener {
    public final WebFragment webFragment;

    public ButtonClickListener(WebFragment webFragment) {
        this.webFragment = webFragment;
    }

    @Override
    public void onClick(View v) {
        // Every click starts a new ShareImageTask.
        webFragment.new ShareImageTask().execute(new Void[0]);
    }
}
