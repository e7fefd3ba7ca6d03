/*
 * Makes a WebView's protected horizontal scroll range public as its content width, so other code
 * can read how wide the rendered page is.
 */
package com.yl.fadr.lorbelix.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CWebView extends WebView {

    public CWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getContentWidth() {
        return super.computeHorizontalScrollRange();
    }
}
