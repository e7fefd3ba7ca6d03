/*
 * Main screen that hosts one fragment at a time in main_frame and picks that fragment from how it
 * was started. A fresh start from the launcher shows setup. A share or view intent supplies text
 * that is scanned for URLs and listed in a selector. A recreation, or a start after settings
 * changed, shows search or the current fragment. showFragment swaps fragments and assigns the tag
 * that the toolbar, Back key and menu handlers later check before treating the current fragment as
 * a WebFragment. The activity also installs the crash handler, applies the saved night mode and
 * clears the cache when it grows too large and on finish.
 */
package com.yl.fadr.lorbelix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.web.SearchFragment;
import app.ui.web.SelectorFragment;
import app.ui.web.SetupFragment;
import app.ui.web.WebFragment;
import app.webutil.AppUtil;
import app.webutil.CrashHandler;
import app.webutil.SignatureStore;

import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity {
    public Context context;

    /**
     * Set by the first Back press outside a web page and cleared by a handler 2 seconds later; a
     * second press inside that window finishes the activity.
     */
    public boolean exitPending = false;    // Whether app is pending to exit

    /**
     * volatile because a background thread writes 0 to it after a delay, and the main thread must
     * see that reset on the next tap.
     */
    public volatile int titleTapCount = 0;          // Title Tap count (for scroll to top quickly)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One CrashHandler is created per process and shared with SettingsActivity through the
        // static field; install is still called on every create, passing this screen's name.
        if (CrashHandler.instance == null) {
            CrashHandler.instance = new CrashHandler();
        }
        CrashHandler.instance.install(this.getApplicationContext(), "MainActivity");

        // Called before setContentView so that it runs before any WebView in the layout is
        // created.
        WebView.enableSlowWholeDocumentDraw();

        setContentView(R.layout.activity_main);
        context = MainActivity.this;

        SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (prefs.getBoolean("darkTheme", false)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        SharedPreferences signatures = getSharedPreferences("LorbeLix", Context.MODE_PRIVATE);
        SignatureStore.verifySignature(this.context, signatures.getString("di", "*NONE*"));

        // A stored version below 23, or none at all (defaulting to 1), stores 23 and resets "Log
        // Opened" to false. So that flag is cleared once on moving to this version, and later
        // starts skip the write.
        int previousVersion = prefs.getInt("Previous Version", 1);
        if (previousVersion < 23) {
            editor.putInt("Previous Version", 23);
            editor.putBoolean("Log Opened", false);
            editor.apply();
        }

        // initialize the toolbar
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_home);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are counted only while the fragment in main_frame has the tag
                // "WebFragment", the tag showFragment uses for that type.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_frame);
                if (fragment != null && fragment.getTag() != null && fragment.getTag().equals("WebFragment")) {
                    // Second tap scrolls the page to the top
                    if (++titleTapCount==2) {
                        ((WebFragment) fragment).webView.scrollTo(0, 0);
                    }
                    // reset counter after 1.5 sec
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Each counted tap starts its own reset thread. For example, taps
                                // at 0 s and 1 s reach 2 and scroll to the top; a third tap at 1.2
                                // s makes 3 and does nothing; the first thread then sets the count
                                // to 0 at 1.5 s.
                                Thread.sleep(1500);
                                titleTapCount = 0;
                            } catch (InterruptedException e) {
                                // An interrupted sleep skips the reset, so the count stays until
                                // another tap's thread clears it.
                                Log.e("MainActivity", "Double Click Title: ", e);
                            }
                        }
                    }).start();
                }
            }
        });

        //  Process URLs
        ArrayList<String> urlList = new ArrayList<>();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        Fragment fragment;

        // isChanged is set by SettingsActivity.finish. Only a start with no saved state and no
        // pending settings change routes by intent; otherwise the current fragment is kept, or
        // search is shown.
        if (savedInstanceState == null && !prefs.getBoolean("isChanged", false)) {
            // Check if the app is started from the launcher
            if (intent.getAction() == null ||
                    intent.getAction().equals(Intent.ACTION_MAIN) ||
                    (intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER))) {
                // Show Setup Fragment
                this.showFragment(new SetupFragment());
            } else {    // Started by share button
                // Shared text takes priority over a data URI. The text may hold several URLs, each
                // becoming one selector entry, while a data string is used whole without scanning.
                if (bundle != null && bundle.getString(Intent.EXTRA_TEXT) != null) {
                    urlList = processURL(bundle.getString(Intent.EXTRA_TEXT));
                } else if (intent.getDataString() != null && intent.getDataString().length() > 0) {
                    urlList.add(intent.getDataString());
                } else {
                    Toast.makeText(context, getResources().getText(R.string.not_detect), Toast.LENGTH_SHORT).show();
                }
            }
            // An empty list, as after a launcher start or an intent with nothing detected, shows
            // SetupFragment; one or more URLs open the selector.
            if (urlList.size() > 0) {
                fragment = new SelectorFragment(context, urlList);  // Show Selector Fragment
            } else {
                fragment = new SetupFragment();                     // Show Setup Fragment
            }
            this.showFragment(fragment);
        } else {
            // Clear isChanged flag
            prefs.edit().putBoolean("isChanged", false).apply();
            // isChanged is cleared first, so the next fresh start routes by intent again. A
            // fragment already in main_frame, such as one restored after recreation, goes through
            // showFragment again, which reapplies its title and action bar visibility.
            if (getSupportFragmentManager().findFragmentById(R.id.main_frame) == null) {
                fragment = new SearchFragment(context);
            } else {
                fragment = getSupportFragmentManager().findFragmentById(R.id.main_frame);
            }
            this.showFragment(fragment);
        }


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_frame);
                // The home icon shows search unless search is already showing; a fragment whose tag
                // is null is left in place.
                if (fragment == null || (fragment.getTag() != null
                        && !fragment.getTag().equals("SearchFragment"))) {
                    showFragment(new SearchFragment(context));
                }
            }
        });

        // if cache larger than 20MB, clear cache
        if((AppUtil.dirSize(this.context.getCacheDir())/(1024f*1024))>20){
            // The size is divided by 1024*1024 and compared with 20. For example, 25,165,824 gives
            // 24.0 and clears the cache, while exactly 20,971,520 gives 20.0 and does not.
            AppUtil.clearCache(this.context);
        }
    }

    @Override
    public void onBackPressed(){
        // Back on a web page first closes an open tab view, then steps back through page history,
        // and only then returns to search. On any other screen two presses within 2 seconds are
        // needed to exit.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_frame);

        // Handle Back Key
        if (fragment!= null && fragment.getTag() != null && fragment.getTag().equals("WebFragment")) {
            WebFragment webFragment = (WebFragment)fragment;
            if (webFragment.tabView.opened) {
                webFragment.tabView.close();
            } else if (webFragment.webView.canGoBack()) {
                webFragment.webView.goBack();
            } else {
                showFragment(new SearchFragment(context));
            }
        } else {
            if (exitPending) {
                // Resources are released before finish, and finish in turn clears the cache.
                ResourceHelper.release();
                finish();
            } else {
                exitPending = true;
                Toast.makeText(context, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();

                // new Handler() binds to this thread's looper, so the delayed reset runs on the
                // main thread like the Back presses that read the flag.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);

        // The user agent and refresh items start hidden whenever the menu is created.
        MenuItem menuItem = menu.findItem(R.id.action_ua);
        menuItem.setVisible(false);

        menuItem = menu.findItem(R.id.action_refresh);
        menuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        int id = item.getItemId();
        fragment = getSupportFragmentManager().findFragmentById(R.id.main_frame);

        if (id == R.id.action_settings) {
            // thread.run() executes the runnable on the calling thread rather than starting a new
            // one, so the settings screen is launched from the main thread; returning false skips
            // the super call.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(intent);
                }
            });
            thread.run();
            return false;
        } else if (fragment != null && fragment.getTag() != null && fragment.getTag().equals("WebFragment") && id == R.id.action_ua) {
            WebFragment webFragment = (WebFragment)fragment;
            String currentUserAgent = webFragment.webSettings.getUserAgentString();
            // The user agent cycles through three values: the fragment's own userAgent, then the
            // iPhone string, then the Opera desktop string, and back. Any other current value
            // resets to the fragment's own. The icon changes to match the agent being set, and the
            // reload applies it to the page.
            if (currentUserAgent.equals(webFragment.userAgent)) {
                item.setIcon(R.drawable.ic_phone_iphone);
                webFragment.webSettings.setUserAgentString("Mozilla/5.0 (iPhone; U; CPU iPhone " +
                        "OS 4_3_3 like Mac OS X; en-us) AppleWebKit/533.17.9 (KHTML, like Gecko) " +
                        "Version/5.0.2 Mobile/8J2 Safari/6533.18.");
            } else if (currentUserAgent.equals("Mozilla/5.0 (iPhone; U; CPU iPhone OS 4_3_3 like " +
                    "Mac OS X; en-us) AppleWebKit/533.17.9 (KHTML, like Gecko) Version/5.0.2 " +
                    "Mobile/8J2 Safari/6533.18.")) {
                item.setIcon(R.drawable.ic_desktop);
                webFragment.webSettings.setUserAgentString("Opera/9.80 (Windows NT 6.1; U; en) " +
                        "Presto/2.8.131 Version/11.11");
            } else {
                item.setIcon(R.drawable.ic_phone_android);
                webFragment.webSettings.setUserAgentString(webFragment.userAgent);
            }
            webFragment.webView.reload();
        } else if (fragment!=null && fragment.getTag()!=null && fragment.getTag().equals("WebFragment") && id == R.id.action_refresh) {
            WebFragment webFragment = (WebFragment)fragment;
            // A refresh with no loaded URL, null or empty, does nothing.
            if (webFragment.url!=null && !webFragment.url.equals("")) {
                webFragment.webView.reload();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    // Process the url string to list of urls
    private ArrayList<String> processURL(String original) {
        ArrayList<String> urlList = new ArrayList<>();

        if (original != null && original.length() != 0) {
            try {
                /*
                * Match for :
                *   1. https:// began url
                *   2. http:// began url
                *   3. starts with "www."
                *   4. file:// began url
                * */
                Pattern p = Pattern.compile(
                        "\\b((http(s?)|file)://|www\\.?)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]",
                        Pattern.CASE_INSENSITIVE + Pattern.MULTILINE + Pattern.DOTALL);
                Matcher m = p.matcher(original);
                while (m.find()) {
                    urlList.add(original.substring(m.start(1), m.end()));
                }
            } catch (Exception e) {
                // On an exception, the URLs found so far are returned.
                Log.e("MainActivity", "processURL: ", e);
            }
        }
        return urlList;
    }

    public final void showFragment(Fragment fragment){
        String fragTag;
        // Each fragment type gets a fixed tag and action bar state. Any fragment that is not a
        // web, selector or setup fragment is tagged "SearchFragment". Setup is tagged
        // "SetUpFragment", spelled with a capital U.
        if(fragment instanceof WebFragment) {
            this.setTitle(R.string.loading);
            Objects.requireNonNull(getSupportActionBar()).show();
            fragTag = "WebFragment";
        }else if(fragment instanceof SelectorFragment) {
            this.setTitle(R.string.app_name);
            Objects.requireNonNull(getSupportActionBar()).show();
            fragTag = "SelectorFragment";
        }else if(fragment instanceof SetupFragment) {
            this.setTitle(R.string.app_name);
            Objects.requireNonNull(getSupportActionBar()).hide();
            fragTag = "SetUpFragment";
        }else{
            this.setTitle(R.string.app_name);
            Objects.requireNonNull(getSupportActionBar()).show();
            fragTag = "SearchFragment";
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        fragmentTransaction.replace(R.id.main_frame, fragment, fragTag);

        // Every call adds a back stack entry. onBackPressed here does not call super, so Back
        // replaces fragments itself instead of popping these entries.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void finish() {
        // Clears the cache on every finish, including the exit path in onBackPressed.
        AppUtil.clearCache(context);
        super.finish();
    }
}
