/*
 * Robolectric tests that drive two dialogs through their buttons: the log dialog opened from the
 * search screen's about icon, and the about dialog opened from settings. The first checks that
 * confirming the dialog stores the preference and hides the icon, and that relaunching keeps the
 * stored di value. The second runs against a local HTTP server whose base address reaches the app
 * through a system property, and it clears the property and stops the server even on failure.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.server.TestingFeaturesServer;
import app.server.UpdateServer;
import app.ui.web.SearchFragment;
import app.ui.web.SettingsTest;
import app.ui.web.UpdateCheckTest;

import com.sun.net.httpserver.HttpServer;
import com.yl.fadr.lorbelix.MainActivity;
import com.yl.fadr.lorbelix.R;
import com.yl.fadr.lorbelix.SettingsActivity;
import com.yl.fadr.lorbelix.TestActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Builds the launcher activity through its full lifecycle, then advances the main looper two
     * seconds so posted startup work has run before the test reads fragments.
     */
    static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    @Test
    public void whatsNewFromSearchScreen() {
        MainActivity activity = launch();
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        assertEquals(View.VISIBLE, search.aboutIcon.getVisibility());
        search.aboutIcon.performClick();
        LogDialog dialog = (LogDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.logDialog_positive).performClick();
        // Runs the work posted by the positive button before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences signed = activity.getSharedPreferences("LorbeLix", Context.MODE_PRIVATE);
        assertTrue(settings.getBoolean("Log Opened", false));
        assertEquals(View.GONE, search.aboutIcon.getVisibility());
        // Captured before the relaunch, so the comparison shows that starting again leaves an
        // existing value in place.
        String di = signed.getString("di", null);
        launch();
        assertEquals(di, signed.getString("di", null));
    }

    @Test
    public void aboutFromSettings() throws Exception {
        HttpServer server = TestingFeaturesServer.start();
        System.setProperty("lorbelix.testingServer", UpdateServer.base(server));
        try {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            SettingsTest.settings(activity).findPreference("about").performClick();
            AboutDialog dialog = (AboutDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.version) + " 2.2.5",
                    ((TextView) dialog.findViewById(R.id.aboutDialog_version)).getText().toString());
            dialog.findViewById(R.id.aboutDialog_test).performClick();
            assertEquals(TestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            dialog.findViewById(R.id.aboutDialog_testingFeature_check).performClick();
            // Polls until a toast shows the error string; afterwards the check button must stay
            // visible and the feature view must not be shown.
            SettingsTest.waitFor(() -> activity.getString(R.string.error).equals(UpdateCheckTest.toastText()));
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.aboutDialog_testingFeature_check).getVisibility());
            assertFalse(dialog.findViewById(R.id.aboutDialog_testingFeature).getVisibility() == View.VISIBLE);
        } finally {
            System.clearProperty("lorbelix.testingServer");
            server.stop(0);
        }
    }
}
