/*
 * Robolectric tests that open the web screen, pick a save type in the save-as tab and press save,
 * then check the file written under external storage's Download folder, or what was handed to the
 * print or share services. Background saves are awaited by polling for a toast while idling the
 * main looper. PrintSpy replaces PrintManager.print so a print request can be inspected, and HTML
 * and text saves are completed by calling the JS bridge by hand.
 */
package app.ui.web;

import static app.ui.web.SaveTabTest.click;
import static app.ui.web.SaveTabTest.download;
import static app.ui.web.SaveTabTest.idle;
import static app.ui.web.SaveTabTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.tabview.ResourceIds;
import app.webutil.JsBridge;

import com.yl.fadr.lorbelix.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import renderer.RendererWebViewShadow;

/** Saving the page in each form from the save-as tab, printing and sharing it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RendererWebViewShadow.class, SaveJobsTest.PrintSpy.class})
public class SaveJobsTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    // The default handler at construction, put back after every test so a handler set during one
    // test does not carry into the next.
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    /** Records what the app hands the system print service. */
    @Implements(PrintManager.class)
    public static class PrintSpy {
        /**
         * Static, so they keep the last request until print runs again; a test can see values left
         * by an earlier one.
         */
        static String name;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String jobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            name = jobName;
            adapter = documentAdapter;
            // No PrintJob is created; the tests need only the name and the adapter.
            return null;
        }
    }

    // Selects the type, enters the name, and clears earlier toasts so awaitToast sees only this
    // save's result, then presses save.
    static WebFragment saveAs(WebFragment f, int type, String name) {
        click(f, type);
        ((EditText) f.rootView.findViewById(R.id.save_name)).setText(name);
        ShadowToast.reset();
        click(f, R.id.save_save);
        return f;
    }

    /** Lets background work and the main looper run until the app shows a toast. */
    static String awaitToast() throws InterruptedException {
        // Up to 200 rounds of a 25 ms sleep plus 25 ms of looper time, about five seconds of wall
        // time; it returns null if no toast appears.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            idle(25);
        }
        Toast toast = ShadowToast.getLatestToast();
        // The toast uses a custom view, so its text is read from the toast_tv view inside it.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void savesPdf() throws Exception {
        WebFragment f = saveAs(open("https://www.example.org/", true), R.id.save_type_pdf, "page");
        assertEquals(f.getString(R.string.success), awaitToast());
        // A PDF file begins with this ASCII marker.
        assertTrue(new String(read(download("page.pdf")), StandardCharsets.US_ASCII).startsWith("%PDF"));
    }

    @Test
    public void savesJpgAndPng() throws Exception {
        WebFragment f = saveAs(open("https://www.example.org/", true), R.id.save_type_jpg, "shot");
        assertEquals(f.getString(R.string.success), awaitToast());
        byte[] jpg = read(download("shot.jpg"));
        // JPEG data starts with the bytes FF D8.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpg, 2));
        BufferedImage image = ImageIO.read(download("shot.jpg"));
        assertEquals(f.webView.getWidth(), image.getWidth());
        assertEquals(f.webView.getHeight(), image.getHeight());

        // zoomed in twice: the whole page at that zoom
        f.webView.zoomBy(2f);
        saveAs(f, R.id.save_type_png, "shot");
        assertEquals(f.getString(R.string.success), awaitToast());
        // A PNG signature holds the letters PNG in bytes one to three, after one leading non-ASCII
        // byte.
        assertEquals("PNG", new String(Arrays.copyOfRange(read(download("shot.png")), 1, 4), StandardCharsets.US_ASCII));
        image = ImageIO.read(download("shot.png"));
        // A 2x zoom doubles both sides; for example, a 480x800 view gives a 960x1600 image.
        assertEquals(2 * f.webView.getWidth(), image.getWidth());
        assertEquals(2 * f.webView.getHeight(), image.getHeight());
    }

    @Test
    public void savesHtmlAndTxt() throws Exception {
        String html = "<html><head><title>T</title></head><body><p>Hi</p></body></html>";
        WebFragment f = open("https://www.example.org/", true);
        for (int type : new int[]{R.id.save_type_html, R.id.save_type_txt}) {
            saveAs(f, type, "page");
            // These types ask the page for its HTML by loading a javascript URL that calls the
            // bridge's setHtml.
            assertTrue(shadowOf(f.webView).getLastLoadedUrl().startsWith("javascript:JsInterface.setHtml("));
            // The page's script answers through the bridge, as the injected JavaScript would.
            ((JsBridge) shadowOf(f.webView).getJavascriptInterface("JsInterface")).setHtml(html);
            assertEquals(f.getString(R.string.success), awaitToast());
        }
        // The text save writes the same HTML markup, not extracted text.
        assertEquals(html, new String(read(download("page.html")), StandardCharsets.UTF_8));
        assertEquals(html, new String(read(download("page.txt")), StandardCharsets.UTF_8));
    }

    @Test
    public void savesMarkdown() throws Exception {
        File page = temp.newFile("page.html");
        Files.write(page.toPath(), ("<html><head><title>My Page</title></head><body><h2>Part</h2>"
                + "<p><b>bold</b> and <a href=\"https://example.org/x\">a link</a></p><ul><li>item</li></ul>"
                + "<img alt=\"pic\" src=\"https://example.org/p.png\"><p>C# a_b</p><p>one<br>two</p>"
                + "<code>x = 1</code>Thanks"
                + "</body></html>").getBytes(StandardCharsets.UTF_8));
        WebFragment f = saveAs(open(page.toURI().toString(), true), R.id.save_type_md, "page");
        assertEquals(f.getString(R.string.success), awaitToast());
        String md = new String(read(download("page.md")), StandardCharsets.UTF_8);
        // Each fragment checks one conversion rule. The title becomes a level-one heading and h2 a
        // level-two heading. Bold text and links become inline syntax, list items get a star, and
        // images become alt-and-URL syntax. Characters such as # and _ are escaped, br becomes a
        // newline, and code becomes a fenced block.
        for (String part : new String[]{"# My Page\n", "\n## Part", "**bold**", "[a link](https://example.org/x)",
                "* item\n", "![pic](https://example.org/p.png)C\\# a\\_b\n", "\none\ntwo\n", "\n```\nx = 1\n```\nThanks"}) {
            assertTrue(md, md.contains(part));
        }
        // The image must follow the list item without a space before it.
        assertFalse(md, md.contains(" !["));
    }

    @Test
    public void printsPage() {
        WebFragment f = open("https://www.example.org/", true);
        ((LinearLayout) f.tabView.findViewById(ResourceIds.tab_inner_ll)).getChildAt(1).performClick();
        assertTrue(f.tabView.expanded);
        saveAs(f, R.id.save_type_print, "page");
        assertEquals("page", PrintSpy.name);
        assertNotNull(PrintSpy.adapter);
        // Starting a print collapses the tab view.
        assertFalse(f.tabView.expanded);
    }

    @Test
    public void sharesImage() throws Exception {
        WebFragment f = open("https://www.example.org/", true);
        click(f, R.id.save_type_png);
        // Sharing runs in the background; the loop polls up to 200 times for the chooser activity
        // that the share starts.
        click(f, R.id.save_share);
        Intent chooser = null;
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(25);
            idle(25);
            chooser = shadowOf(f.getActivity()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // The image is offered through a content URI for shared_img.png in the cache path, and the
        // PNG file itself lands in the cache directory.
        assertEquals(Uri.parse("content://com.yl.fadr.lorbelix.MainActivity/cache/shared_img.png"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        File shared = new File(f.getContext().getCacheDir(), "shared_img.png");
        assertEquals("PNG", new String(Arrays.copyOfRange(read(shared), 1, 4), StandardCharsets.US_ASCII));
    }
}
