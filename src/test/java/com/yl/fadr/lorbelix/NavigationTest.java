/*
 * Robolectric tests for MainActivity, driven through a WebFragment opened by SaveTabTest.open,
 * covering toolbar menu actions, toolbar taps and the back key. openWeb records the activity the
 * fragment is attached to. shown() reads that activity's main_frame fragment, so openWeb must run
 * first in each test. The imported idle helper is called with a millisecond count before checks on
 * work that happens later. jvmHandler holds the default uncaught-exception handler, and
 * restoreHandler puts it back after each test.
 */
package com.yl.fadr.lorbelix;

import static app.ui.web.SaveTabTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.markdown.MarkdownConverter;
import app.tabview.ResourceIds;
import app.ui.web.SaveTabTest;
import app.ui.web.WebFragment;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The menu, the toolbar and the back key. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
    private MainActivity activity;

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    private WebFragment openWeb() {
        WebFragment f = SaveTabTest.open("https://www.example.org/", false);
        activity = (MainActivity) f.getActivity();
        return f;
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    @Test
    public void menuCyclesAgentRefreshesOpensSettingsAndToolbarNavigates() {
        WebFragment f = openWeb();
        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        MenuItem ua = toolbar.getMenu().findItem(R.id.action_ua);
        assertTrue(ua.isVisible());
        // Each press moves to the next agent: iPhone, then Opera, then back to the fragment's own
        // userAgent. Each press also swaps the icon and reloads once, so after press i the reload
        // count is i + 1.
        String[] agents = {"iPhone", "Opera", f.userAgent};
        int[] icons = {R.drawable.ic_phone_iphone, R.drawable.ic_desktop, R.drawable.ic_phone_android};
        for (int i = 0; i < 3; i++) {
            toolbar.getMenu().performIdentifierAction(R.id.action_ua, 0);
            assertTrue(f.webSettings.getUserAgentString().contains(agents[i]));
            assertEquals(icons[i], shadowOf(ua.getIcon()).getCreatedFromResId());
            assertEquals(i + 1, shadowOf(f.webView).getReloadInvocations());
        }
        // Refresh adds one reload to the three from the agent presses, giving 4.
        toolbar.getMenu().performIdentifierAction(R.id.action_refresh, 0);
        assertEquals(4, shadowOf(f.webView).getReloadInvocations());
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // One tap on the toolbar leaves the page at 400. Only the second tap brings it back to the
        // top.
        f.webView.scrollTo(0, 400);
        toolbar.performClick();
        assertEquals(400, f.webView.getScrollY());
        toolbar.performClick();
        assertEquals(0, f.webView.getScrollY());

        // Clicking every ImageButton child reaches the toolbar's navigation button without looking
        // it up by id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) child.performClick();
        }
        idle(100);
        assertEquals("SearchFragment", shown().getTag());
    }

    @Test
    public void backClosesTabThenGoesBackThenSearchThenExitsOnSecondPress() {
        WebFragment f = openWeb();
        // The tab panel is opened first and two history entries are pushed. Back then closes the
        // panel with the URL still at b, goes back to a, and with no history left switches to
        // SearchFragment.
        f.rootView.findViewById(ResourceIds.tab_open).performClick();
        shadowOf(f.webView).pushEntryToHistory("https://www.example.org/a");
        shadowOf(f.webView).pushEntryToHistory("https://www.example.org/b");
        activity.onBackPressed();
        assertFalse(f.tabView.opened);
        assertEquals(View.GONE, f.rootView.findViewById(ResourceIds.tab_cl).getVisibility());
        assertEquals("https://www.example.org/b", f.webView.getUrl());
        activity.onBackPressed();
        assertEquals("https://www.example.org/a", f.webView.getUrl());
        activity.onBackPressed();
        idle(100);
        assertEquals("SearchFragment", shown().getTag());

        // In SearchFragment the first press only shows the prompt. After waiting 2100 ms the next
        // press still does not finish, so the exit window has run out; only the press right after
        // it finishes.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        idle(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Static converter state is seeded here so the test can show that finishing resets output
        // to empty and clears the tag stack.
        MarkdownConverter.output = "# last page";
        MarkdownConverter.tagStack.add("ul");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals("", MarkdownConverter.output);
        assertTrue(MarkdownConverter.tagStack.isEmpty());
    }
}
