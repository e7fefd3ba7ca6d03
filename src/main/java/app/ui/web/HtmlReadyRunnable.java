package app.ui.web;

/**
 * Posted after the page is asked for its HTML, giving it time to hand the HTML to the JS bridge;
 * then saves it on the UI thread, as SaveHtmlRunnable touches views.
 */
public class HtmlReadyRunnable implements Runnable {
    public final WebFragment webFragment;

    public HtmlReadyRunnable(WebFragment webFragment) {
        this.webFragment = webFragment;
    }

    @Override
    public void run() {
        webFragment.hostActivity.runOnUiThread(new SaveHtmlRunnable(webFragment));
    }
}
