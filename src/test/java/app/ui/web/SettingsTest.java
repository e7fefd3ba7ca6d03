/*
 * Drives the settings screen under Robolectric. Each preference is clicked and the test checks
 * what it changes: the "settings" shared preferences, the shared AdBlocker host set, the cache
 * directory, the stored custom script and the default night mode. The static helpers waitFor and
 * settings are reused by UpdateCheckTest. waitFor polls a condition while draining the main
 * looper, so work posted back from background tasks gets delivered, and settings finds the
 * settings fragment by its tag. The second test opens the licence screen and checks that back
 * returns to the settings through the fragment back stack.
 */
package app.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import app.webutil.AdBlocker;
import app.webutil.AppUtil;

import com.yl.fadr.lorbelix.R;
import com.yl.fadr.lorbelix.SettingsActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Polls at most 100 times with a 50 ms sleep each, so for about five seconds. Each round idles
     * the main looper so that results posted from worker threads arrive. The final assert fails
     * the test if the condition never came true.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    public static SettingsFragment settings(SettingsActivity activity) {
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
    }

    @Test
    public void preferencesDoTheirJobs() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        SharedPreferences prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SettingsFragment fragment = settings(activity);

        // Seeds the shared host set so the first click, which turns filtering off, has something
        // to empty. The second click turns filtering back on and refills the set asynchronously,
        // which is why both steps wait.
        AdBlocker.blockedHosts.add("ads.example.com");
        fragment.findPreference("adFilter").performClick();
        waitFor(AdBlocker.blockedHosts::isEmpty);
        assertFalse(prefs.getBoolean("adFilter", true));
        fragment.findPreference("adFilter").performClick();
        waitFor(() -> !AdBlocker.blockedHosts.isEmpty());
        assertTrue(prefs.getBoolean("adFilter", false));

        File cached = new File(activity.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        fragment.findPreference("clearCache").performClick();
        assertFalse(cached.exists());
        assertEquals(activity.getString(R.string.success), fragment.findPreference("clearCache").getSummary());

        String script = "document.body.style.background = 'red';";
        // Runs once with a script and once with empty text. A script shows its first 30 characters
        // as the summary, here "document.body.style.background", and is stored with a trailing
        // newline. Empty text shows "None" and stores an empty string.
        for (String text : new String[]{script, ""}) {
            fragment.findPreference("customJs").performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(text);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(text.isEmpty() ? "None" : script.substring(0, 30), fragment.findPreference("customJs").getSummary());
            assertEquals(text.isEmpty() ? "" : script + "\n", AppUtil.loadJs());
        }

        fragment.findPreference("darkTheme").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("darkTheme", false) && prefs.getBoolean("change", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Turning the dark theme on also sets the "change" flag. The activity is fetched again
        // from the controller so the next click goes to whatever instance it now holds.
        activity = controller.get();
        settings(activity).findPreference("darkTheme").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        activity = controller.get();
        // After the theme changes, back finishes the activity and leaves "isChanged" set to true.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(prefs.getBoolean("isChanged", false));
    }

    @Test
    public void licencesOpenAndBackReturns() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings(activity).findPreference("licences").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        assertTrue(shown instanceof LicenseFragment);
        // The licence screen's root view is expected to hold three children, and the title
        // switches to the licences string.
        assertEquals(3, ((ViewGroup) shown.getView()).getChildCount());
        assertEquals(activity.getString(R.string.licences), activity.getTitle());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back pops the licence screen instead of finishing the activity, which brings back the
        // settings fragment and its title.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.settings_container) instanceof SettingsFragment);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.settings), activity.getTitle());
    }
}
