/*
 * Runs MainActivity under Robolectric for each way it can start. A launcher start shows a splash
 * screen and then the search screen, and a plain start runs first-run setup. Shared text or a view
 * URI lists links in the selector, and saved state after process death brings back the shown
 * screen. The start, startSearch and shown helpers build the activity and drain the main looper so
 * fragment transactions and delayed posts have run before anything is asserted. The search tests
 * feed text to the search field: no links gives a toast, several give the selector, and one opens
 * the web screen with https added.
 */
package com.yl.fadr.lorbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import app.ui.web.SearchFragment;
import app.ui.web.SelectorFragment;
import app.ui.web.SetupFragment;
import app.ui.web.WebFragment;
import app.webutil.CrashHandler;

import com.yl.fadr.lorbelix.Views.GifView;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Put back after each test because starting the activity installs a CrashHandler as the
     * default handler.
     */
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    /**
     * Setup alone can leave posted fragment transactions pending; idling the main looper applies
     * them.
     */
    static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Advances the clock 2000 ms, past the 1000 ms title reveal and the 1700 ms switch seen in the
     * splash test, so the search screen is showing.
     */
    static MainActivity startSearch() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return activity;
    }

    /**
     * Idles first so the last requested fragment has been committed to the main frame.
     */
    static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    @Test
    public void launchShowsSplashThenSearch() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(shown(activity) instanceof SetupFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
        View title = activity.findViewById(R.id.setUp_title);
        assertEquals(View.INVISIBLE, title.getVisibility());
        // a still GIF (duration 0) set to loop draws at time 0
        GifView gif = activity.findViewById(R.id.setUp_gif);
        gif.movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
        // Looping is switched on so the draw takes the repeating branch. It draws onto an
        // off-screen 120 by 120 bitmap.
        gif.setDoOnce(false);
        gif.draw(new Canvas(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
        // After 1000 ms the title is revealed. After 700 ms more the search screen replaces the
        // splash, with the app name as its title and the action bar shown again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, title.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(shown(activity) instanceof SearchFragment);
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void startChecksInstallHandlerSignSettingsAndClearBigCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A 21 MiB file made with setLength, which the start is expected to delete from the cache.
        File big = new File(context.getCacheDir(), "big.bin");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(21L * 1024 * 1024);
        }
        start(new Intent(Intent.ACTION_MAIN));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertFalse(big.exists());

        // The first start generates a 32-character device id under "di" and toasts that settings
        // were reset. It also records version code 23 and sets "Log Opened" to false.
        SharedPreferences signatures = context.getSharedPreferences("LorbeLix", Context.MODE_PRIVATE);
        String deviceId = signatures.getString("di", null);
        assertEquals(32, deviceId.length());
        assertEquals(context.getString(R.string.reseted), ShadowToast.getTextOfLatestToast());
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        assertEquals(23, settings.getInt("Previous Version", 0));
        assertFalse(settings.getBoolean("Log Opened", true));

        ShadowToast.reset();
        // A second start keeps the same id and shows no toast, so this setup runs only once for
        // the stored state.
        start(new Intent(Intent.ACTION_MAIN));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(deviceId, signatures.getString("di", null));
    }

    @Test
    public void searchOpensOneLinkListsSeveralAndRejectsNone() {
        MainActivity activity = startSearch();
        EditText field = activity.findViewById(R.id.main_search_et);
        View searchIcon = activity.findViewById(R.id.main_search_iv);

        // With text that holds no link, the search icon animates, the screen stays on search and a
        // toast starting with the not-detected message appears.
        field.setText("nothing to open");
        searchIcon.performClick();
        assertNotNull(searchIcon.getAnimation());
        assertTrue(shown(activity) instanceof SearchFragment);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.not_detect)));

        field.setText("abc");
        // Index 2 of getCompoundDrawables is the right-hand drawable, a clear icon present while
        // the text is non-empty. Releasing a touch one pixel inside the right edge empties the
        // field.
        assertNotNull(field.getCompoundDrawables()[2]);
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getWidth() - 1, 5, 0));
        assertEquals("", field.getText().toString());

        // Both the http URL and the bare www host are picked out in order and listed in the
        // selector.
        field.setText("see http://a.example/x and www.b.example");
        searchIcon.performClick();
        assertEquals(Arrays.asList("http://a.example/x", "www.b.example"), ((SelectorFragment) shown(activity)).items);

        activity = startSearch();
        field = activity.findViewById(R.id.main_search_et);
        field.setText("see www.bbc");
        activity.findViewById(R.id.main_search_iv).performClick();
        assertEquals("https://www.bbc", ((WebFragment) shown(activity)).url);
    }

    @Test
    public void sharedTextOrViewUriOpensSelector() {
        // Links in shared text are extracted in order. A VIEW intent's data URI becomes the only
        // item.
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "read https://a.example/1 or www.b.example/2");
        assertEquals(Arrays.asList("https://a.example/1", "www.b.example/2"), ((SelectorFragment) shown(start(send))).items);

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://c.example/p"));
        assertEquals(Arrays.asList("https://c.example/p"), ((SelectorFragment) shown(start(view))).items);
    }

    /** The system brings the shown screen back after it killed the process in the background. */
    static Fragment restored(ActivityController<MainActivity> controller) {
        // Idles before saving so the shown fragment is committed. The new activity gets the same
        // intent and the saved bundle, as the system gives it after killing the process.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state);
        return shown(Robolectric.buildActivity(MainActivity.class, controller.getIntent()).setup(state).get());
    }

    @Test
    public void screensComeBackAfterTheProcessIsKilled() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "www.x and www.y")).setup();
        // Each case restores a different screen: the selector keeps its items, the search screen
        // returns after the splash, and the web screen loads its URL again.
        assertEquals(Arrays.asList("www.x", "www.y"), ((SelectorFragment) restored(controller)).items);

        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(restored(controller) instanceof SearchFragment);

        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // The web screen is shown directly through showFragment rather than through a search.
        controller.get().showFragment(new WebFragment(controller.get(), "https://www.example.org/"));
        WebFragment web = (WebFragment) restored(controller);
        assertEquals("https://www.example.org/", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void selectorRowOpensWebScreenWithHttps() {
        MainActivity activity = start(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "www.x"));
        LinearLayout rows = activity.findViewById(R.id.main_selector_ll);
        TextView row = (TextView) rows.getChildAt(0);
        assertEquals("www.x", row.getText().toString());
        row.performClick();
        assertEquals("https://www.x", ((WebFragment) shown(activity)).url);
    }
}
