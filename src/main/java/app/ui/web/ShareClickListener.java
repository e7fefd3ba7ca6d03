/*
 * Starts the web fragment's ShareImageTask when the view it listens to is clicked; the fragment it
 * acts on is fixed at construction.
 */
package app.ui.web;

import android.view.View;

public class ShareClickListener implements View.OnClickListener {
    public final WebFragment webFragment;

    public ShareClickListener(WebFragment webFragment) {
        this.webFragment = webFragment;
    }

    @Override
    public void onClick(View v) {
        // Every click starts a new ShareImageTask.
        webFragment.new ShareImageTask().execute();
    }
}
