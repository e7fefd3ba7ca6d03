package app.webutil;

import android.webkit.JavascriptInterface;

/**
 * Bridge js in webpage to android's java,to get value from browser
 */

public class JsBridge {
    public String clicked,html;

    /**
     * Called from page JavaScript on a thread other than the UI thread; each field keeps only the
     * last value passed.
     */
    @JavascriptInterface
    public void jsClick(String val){
        clicked = val;
    }

    @JavascriptInterface
    public void setHtml(String val){html = val;}

}
