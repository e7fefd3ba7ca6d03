/*
 * Opens a web fragment through the SaveTabTest helpers and drives its WebViewClient, JavaScript
 * bridge and tools tab directly. The first test follows a page load from start to finish and waits
 * for the ad-block host list to fill in the background. It then checks which requests are
 * intercepted, and that blocking a clicked element loads a script naming the element's class. The
 * second test opens and expands the tools tab. It checks scroll to top, back and forward through
 * pushed history, the JavaScript switch and forced dark mode, along with the hint toast each one
 * shows.
 */
package app.ui.web;

import static app.ui.web.SaveTabTest.idle;
import static app.ui.web.SaveTabTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.fadr.lorbelix.R;

import app.tabview.ResourceIds;
import app.webutil.AdBlocker;
import app.webutil.JsBridge;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The web screen and its tools tab. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    /**
     * Captured when the test instance is built and put back after each test, so any default
     * exception handler installed while opening the screen does not carry over into later tests.
     */
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    /**
     * Builds the request as a dynamic proxy whose every method returns the parsed Uri, which is
     * enough for calls to getUrl.
     */
    static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    /**
     * Reads the text from the toast's custom layout, which the tool buttons use for their hints.
     */
    static String hint() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    @Test
    public void pageLoadsWithTitleRefreshAdFilterAndBlockMenu() throws Exception {
        WebFragment f = open("https://www.example.org/", false);
        assertEquals("https://www.example.org/", shadowOf(f.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(f.webView).getWebViewClient();

        client.onPageStarted(f.webView, "https://www.example.org/", null);
        assertEquals("https://www.example.org/",
                ((TextView) f.rootView.findViewById(R.id.save_link_address)).getText().toString());
        assertEquals(f.getString(R.string.loading), f.requireActivity().getTitle().toString());
        assertTrue(f.refreshLayout.isRefreshing());
        client.onPageFinished(f.webView, "https://www.example.org/");
        assertEquals(f.webView.getTitle(), f.requireActivity().getTitle().toString());
        assertFalse(f.refreshLayout.isRefreshing());
        assertTrue(f.pageFinished);

        // host.txt is read on a background task
        for (int i = 0; i < 100 && !AdBlocker.blockedHosts.contains("doubleclick.net"); i++) {
            Thread.sleep(20);
            idle(10);
        }
        // The loop above polls up to 100 rounds of a 20 ms sleep plus looper idling, until the
        // list holds the known ad host.
        WebResourceResponse blocked = client.shouldInterceptRequest(f.webView,
                request("https://stats.g.doubleclick.net/ad.js"));
        assertNotNull(blocked);
        // A blocked request gets a response with an empty body, so the first read returns -1. The
        // listed host and its subdomains are both blocked, while the page's own host passes.
        assertEquals(-1, blocked.getData().read());
        assertNotNull(client.shouldInterceptRequest(f.webView, request("https://doubleclick.net/x")));
        assertNull(client.shouldInterceptRequest(f.webView, request("https://www.example.org/app.js")));
        // the page's own host does not decide for other requests
        f.url = "https://doubleclick.net/";
        assertNull(client.shouldInterceptRequest(f.webView, request("https://cdn.example.com/lib.js")));

        ((JsBridge) shadowOf(f.webView).getJavascriptInterface("JsInterface")).jsClick("ad-box");
        // The bridge call records the clicked element's class. The context menu then offers
        // blocking it as the first item, and picking that item loads a script that looks up
        // elements by that class.
        f.webView.showContextMenu();
        idle(10);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(f.getString(R.string.block_this), items.getAdapter().getItem(0).toString());
        items.performItemClick(null, 0, 0);
        assertTrue(shadowOf(f.webView).getLastLoadedUrl().contains("getElementsByClassName('ad-box')"));
    }

    @Test
    public void toolsTabScrollsNavigatesAndSwitches() {
        WebFragment f = open("https://www.example.org/", false);
        // Opening the tab and then clicking its first inner item expands the tab and shows the
        // tools view.
        f.rootView.findViewById(ResourceIds.tab_open).performClick();
        assertTrue(f.tabView.opened);
        ((ViewGroup) f.rootView.findViewById(ResourceIds.tab_inner_ll)).getChildAt(0).performClick();
        assertTrue(f.tabView.expanded && f.toolsView.isShown());

        // Scrolls 500 pixels down so the to-top button has something to undo.
        f.webView.scrollTo(0, 500);
        f.rootView.findViewById(R.id.tools_toTop).performClick();
        assertEquals(0, f.webView.getScrollY());
        assertEquals(f.getString(R.string.go_top), hint());

        // Two pushed entries leave the view on the second page, so back lands on the first page
        // and forward returns to the second.
        shadowOf(f.webView).pushEntryToHistory("https://www.example.org/a");
        shadowOf(f.webView).pushEntryToHistory("https://www.example.org/b");
        f.rootView.findViewById(R.id.tools_back).performClick();
        assertEquals("https://www.example.org/a", f.webView.getUrl());
        assertEquals(f.getString(R.string.go_back), hint());
        f.rootView.findViewById(R.id.tools_forward).performClick();
        assertEquals("https://www.example.org/b", f.webView.getUrl());
        assertEquals(f.getString(R.string.go_forward), hint());

        // The JavaScript button turns scripting off and asks for a page reload. That message is a
        // plain text toast, so it is read with getTextOfLatestToast rather than hint.
        f.rootView.findViewById(R.id.tools_js).performClick();
        assertFalse(f.webSettings.getJavaScriptEnabled());
        assertEquals(f.getString(R.string.refresh_web_to_apply), ShadowToast.getTextOfLatestToast());

        // Forced dark is applied to the web settings and also saved as "forceDark" so that it
        // persists.
        f.rootView.findViewById(R.id.tools_dark).performClick();
        assertEquals(WebSettings.FORCE_DARK_ON, f.webSettings.getForceDark());
        assertTrue(f.getContext().getSharedPreferences("settings", 0).getBoolean("forceDark", false));
    }
}
