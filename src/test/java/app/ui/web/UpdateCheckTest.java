/*
 * Tests the update check preference against a local HTTP server that serves a versions file; its
 * address reaches the app through the "lorbelix.updateServer" system property. The check helper
 * starts the server, sets the property and clicks the preference, and it expects a loading dialog
 * first. The first test then waits for each outcome in turn: an update dialog naming both
 * versions, an already-latest toast, and an error toast once the server is down. The second test
 * destroys the activity before the posted result runs and expects neither a dialog nor a toast.
 */
package app.ui.web;

import static app.ui.web.SettingsTest.settings;
import static app.ui.web.SettingsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import app.dialog.LoadingDialog;
import app.dialog.UpdateDialog;
import app.server.UpdateServer;

import com.sun.net.httpserver.HttpServer;
import com.yl.fadr.lorbelix.R;
import com.yl.fadr.lorbelix.SettingsActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Set by check, and stopped by each test once its request is done.
     */
    HttpServer server;

    @After
    public void tearDown() {
        // Cleared so that the server address from one test cannot reach another.
        System.clearProperty("lorbelix.updateServer");
    }

    /**
     * Returns null when no toast has been shown since the last reset, otherwise the text from the
     * toast's custom view.
     */
    public static String toastText() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    void check(SettingsActivity activity, String versionsFile) throws Exception {
        server = UpdateServer.start(versionsFile);
        System.setProperty("lorbelix.updateServer", UpdateServer.base(server));
        ShadowToast.reset();
        settings(activity).findPreference("checkUpdate").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
    }

    @Test
    public void updateCheckAsksTheServer() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        check(activity, "stubs/app/server/versions.properties");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals("2.2.5 --> 2.2.6", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.updateDialog_version_display)).getText().toString());
        server.stop(0);

        File current = File.createTempFile("versions", ".properties");
        // Serves the same version as the installed app, so the check reports that it is already up
        // to date.
        Files.write(current.toPath(), "LorbeLix=2.2.5,23\n".getBytes());
        check(activity, current.getPath());
        waitFor(() -> activity.getString(R.string.update_already_latest).equals(toastText()));
        server.stop(0);

        ShadowToast.reset();
        // The property still points at the stopped server, so the request fails. An error toast
        // appears and the loading dialog is dismissed.
        settings(activity).findPreference("checkUpdate").performClick();
        waitFor(() -> activity.getString(R.string.error).equals(toastText()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingTheSettingsPageDuringTheCheckShowsNothing() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The check runs at once; its result waits on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        check(controller.get(), "stubs/app/server/versions.properties");
        server.stop(0);
        // The activity is destroyed before the main looper runs the queued result, so that result
        // must show nothing.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertNull(toastText());
    }
}
