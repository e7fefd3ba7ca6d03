/*
 * Robolectric tests of the save-as tab's form. They check how each type radio changes the suffix,
 * the default name, the location line, the quality slider, the page estimate and the share button,
 * and how a save is refused. The static helpers open, idle, click and download are shared with
 * SaveJobsTest.
 */
package app.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yl.fadr.lorbelix.MainActivity;
import com.yl.fadr.lorbelix.R;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import renderer.RendererWebViewShadow;

/** The save-as tab's type choice, name, location and save checks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RendererWebViewShadow.class)
public class SaveTabTest {
    /**
     * Restored after every test, so a handler installed during one test does not outlive it.
     */
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    /** Launches the app to its search screen, then opens url in the web screen as SearchFragment does. */
    public static WebFragment open(String url, boolean storage) {
        // Granting storage before launch lets a save reach the file system; passing false leaves
        // the permission ungranted, so the request path runs.
        if (storage) shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Advances the looper so startup work has finished before the web fragment replaces the
        // search screen; the later 100 ms lets that transaction complete.
        idle(2000);
        activity.showFragment(new WebFragment(activity, url));
        idle(100);
        return (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    public static void idle(long ms) {
        // Runs main-looper tasks that fall due within ms of simulated time; it does not wait for
        // background threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void click(WebFragment f, int id) {
        f.rootView.findViewById(id).performClick();
        idle(10);
    }

    static TextView text(WebFragment f, int id) {
        return f.rootView.findViewById(id);
    }

    static boolean checked(WebFragment f, int id) {
        return ((RadioButton) f.rootView.findViewById(id)).isChecked();
    }

    static File download(String name) {
        // An empty name gives the Download folder itself.
        return new File(Environment.getExternalStorageDirectory(), "Download/" + name);
    }

    @Test
    public void typesSetSuffixViewsAndName() {
        WebFragment f = open("https://www.example.org/", true);
        SeekBar quality = f.rootView.findViewById(R.id.save_quality);
        // The default name is the URL with ':' and '/' dropped, then an underscore and twelve
        // digits.
        String name = "httpswww.example.org_\\d{12}";

        click(f, R.id.save_type_jpg);
        assertEquals(".jpg", text(f, R.id.save_name_suffix).getText().toString());
        assertTrue(text(f, R.id.save_name).getText().toString().matches(name));
        assertEquals("/Download/" + text(f, R.id.save_name).getText() + ".jpg", text(f, R.id.save_location).getText().toString());
        assertEquals(View.VISIBLE, f.qualityContainer.getVisibility());
        assertTrue(quality.isEnabled());
        assertEquals(View.VISIBLE, f.shareButton.getVisibility());

        click(f, R.id.save_type_png);
        assertEquals(".png", text(f, R.id.save_name_suffix).getText().toString());
        // PNG forces quality to 100 and disables the slider.
        assertEquals(100, quality.getProgress());
        assertFalse(quality.isEnabled());
        assertEquals("100%", text(f, R.id.save_quality_hint).getText().toString());

        click(f, R.id.save_type_pdf);
        assertEquals(".pdf", text(f, R.id.save_name_suffix).getText().toString());
        assertEquals(View.GONE, f.qualityContainer.getVisibility());
        // The estimate is the view height divided by 2480, truncated, plus one; for example, a
        // 5000px height gives 2 + 1 = 3 pages.
        assertEquals(f.getString(R.string.about_pages, f.webView.getHeight() / 2480 + 1),
                text(f, R.id.save_detail).getText().toString());

        click(f, R.id.save_type_html);
        assertEquals(".html", text(f, R.id.save_name_suffix).getText().toString());
        // html leaves the detail empty and hides the share button that jpg showed.
        assertEquals("", text(f, R.id.save_detail).getText().toString());
        assertEquals(View.GONE, f.shareButton.getVisibility());
        click(f, R.id.save_type_txt);
        assertEquals(".txt", text(f, R.id.save_name_suffix).getText().toString());

        click(f, R.id.save_type_print);
        assertEquals(".print", text(f, R.id.save_name_suffix).getText().toString());
        // Print hides the name and location, and choosing md shows the location again.
        assertEquals(View.GONE, text(f, R.id.save_name).getVisibility());
        assertEquals(View.GONE, text(f, R.id.save_location).getVisibility());

        click(f, R.id.save_type_md);
        assertTrue(checked(f, R.id.save_type_md));
        assertEquals(".md", text(f, R.id.save_name_suffix).getText().toString());
        assertEquals(View.VISIBLE, text(f, R.id.save_location).getVisibility());
        assertTrue(text(f, R.id.save_name).getText().toString().matches(name));

        ((EditText) text(f, R.id.save_name)).setText("a/b:c?");
        // /, : and ? are dropped from the name before it forms the location.
        assertEquals("/Download/abc.md", text(f, R.id.save_location).getText().toString());
        click(f, R.id.save_type_jpg);
        assertTrue(checked(f, R.id.save_type_jpg));
        assertFalse(checked(f, R.id.save_type_md));
        click(f, R.id.save_type_md);
        assertTrue(checked(f, R.id.save_type_md));
        assertEquals(".md", text(f, R.id.save_name_suffix).getText().toString());
    }

    @Test
    public void emptyNameAndMissingPermissionSaveNothing() {
        WebFragment f = open("https://www.example.org/", false);
        ((EditText) text(f, R.id.save_name)).setText("page");
        click(f, R.id.save_save);
        // Without the storage permission, save asks for it with request code 256 and writes
        // nothing.
        assertEquals(256, shadowOf(f.getActivity()).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An empty name and a name made only of dropped characters are both refused, with an
        // animation on the save button and the cant_be_empty toast.
        for (String name : new String[]{"", "???"}) {
            ((EditText) text(f, R.id.save_name)).setText(name);
            ShadowToast.reset();
            f.rootView.findViewById(R.id.save_save).performClick();
            assertNotNull(f.rootView.findViewById(R.id.save_save).getAnimation());
            assertEquals(f.getString(R.string.cant_be_empty), ShadowToast.getTextOfLatestToast());
        }
        // Gives any stray save time to finish, then checks the Download folder holds no files;
        // listFiles returns null when the folder does not exist.
        idle(2000);
        File[] saved = download("").listFiles();
        assertTrue(saved == null || saved.length == 0);
    }
}
