/*
 * Shows one web page in a WebView with pull-to-refresh, an optional ad filter and a JavaScript
 * bridge that records the last touched element, under a two-tab panel of page tools and save-as
 * options. onViewCreated configures the WebView and its client, starts the load, then builds both
 * panels, whose listener classes receive the fragment and work through its public fields and
 * methods. Saving runs through several paths: printPdf hands the page to the system print service,
 * fetchPageHtml and saveMarkdown start page-text extraction, and three AsyncTask inner classes
 * render the page to an image, a shared image or a PDF. The three tasks block touches on the host
 * window while they run and restore it afterwards. Views such as saveView, toolsView and
 * progressBar are assigned in onViewCreated and must exist before any listener, client callback or
 * task uses them.
 */
package app.ui.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import print.pdf.PdfPrinter;
import app.util.PathBuilder;
import app.webutil.AdBlocker;
import app.webutil.AppUtil;
import app.webutil.JsBridge;

import com.yl.fadr.lorbelix.R;
import com.yl.fadr.lorbelix.Views.CWebView;
import com.yl.widgets.extendabletabview.ExtendableTabView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class WebFragment extends Fragment {

    public CWebView webView;
    public SwipeRefreshLayout refreshLayout;

    public LinearLayout toolsView, saveView;
    public ExtendableTabView tabView;

    public JsBridge jsBridge;

    /**
     * False from onPageStarted until onPageFinished has dispatched its injected scripts.
     */
    public boolean pageFinished;

    /**
     * Set in onAttach and set back to null in onDestroyView, while the tasks and showResult still
     * dereference it.
     */
    public Activity hostActivity;
    public View rootView;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public Context context;
    /**
     * url is the page loaded in onViewCreated and checked before a reload; userAgent holds the
     * WebView's default agent string, read before anything changes it.
     */
    public String url, userAgent;

    public ImageButton shareButton;
    public SeekBar qualitySeekBar;
    public LinearLayout qualityContainer;
    public ProgressBar progressBar;
    public WebSettings webSettings;
    /**
     * Kept in a field so onDestroyView can remove the same listener instance it registered.
     */
    public ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * Used when the system recreates the fragment; context and url stay null until onAttach fills
     * them from the host and the arguments.
     */
    public WebFragment() {
        setRetainInstance(true);
    }

    /**
     * The URL is also stored in the arguments so that a recreated instance can read it back in
     * onAttach.
     */
    public WebFragment(@NonNull Context context, @NonNull String url) {
        this.context = context;
        this.url = url;
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        setArguments(arguments);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Recreated by the system after the process was killed: the host is the context, and the
        // URL comes from the arguments
        if (this.context == null) {
            this.context = context;
            url = getArguments().getString("url");
        }

        // Takes the attached context when it is an Activity, otherwise falls back to getActivity.
        hostActivity = (context instanceof Activity ? (Activity) context : getActivity());
        // The views exist here only when a retained instance is reattached; its refresh listener
        // is then replaced by one that only sets whether the layout is enabled, from the current
        // scroll position.
        if (refreshLayout != null && webView != null) {
            refreshLayout.setOnRefreshListener(() -> {
                if (webView.getScrollY() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            });
        }

        if (webView != null) {
            // Drops back and forward history when a retained WebView is reattached.
            webView.clearHistory();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu below is never called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        // The host's menu must already contain both items, because findItem returns null for a
        // missing id and the call would then throw.
        menu.findItem(R.id.action_ua).setVisible(true);
        menu.findItem(R.id.action_refresh).setVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_web, container, false);
        return rootView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {

        // The "settings" file supplies the adFilter and forceDark keys read in this method.
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The host list is loaded only while adFilter is on, which is the default when the key is
        // absent.
        if (prefs.getBoolean("adFilter",true))
            AdBlocker.loadHosts(context);

        webView = v.findViewById(R.id.main_webview);

        refreshLayout = v.findViewById(R.id.main_webview_srl);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setOnRefreshListener(() -> {
            // A reload happens only when a non-empty URL was given; otherwise the spinner simply
            // starts.
            if (url != null && !url.equals("")) {
                webView.reload();
            }
        });
        // Pull-to-refresh is only allowed while the page is scrolled to the top
        scrollListener = () -> {
            if (webView.getScrollY() == 0) {
                refreshLayout.setEnabled(true);
            } else {
                refreshLayout.setEnabled(false);
            }
        };
        // The refresh layout and the WebView share one view tree, so WebView scrolls also reach
        // this observer.
        refreshLayout.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        webSettings = webView.getSettings();
        // setForceDark exists only from Android Q, so older devices skip the preference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (prefs.getBoolean("forceDark",false)) {
                webSettings.setForceDark(WebSettings.FORCE_DARK_ON);
            } else {
                webSettings.setForceDark(WebSettings.FORCE_DARK_OFF);
            }
        }
        // Overview mode with a wide viewport and an initial scale of 1 starts the page zoomed out
        // to fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.setInitialScale(1);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays available without the on-screen zoom buttons.
        webSettings.setDisplayZoomControls(false);
        // 1024*1024*16 is 16,777,216 bytes, or 16 MiB of application cache, kept in the app's
        // cache directory.
        webSettings.setAppCacheMaxSize(1024*1024*16);
        webSettings.setAppCachePath(context.getCacheDir().toString());
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        userAgent = webSettings.getUserAgentString();

        jsBridge = new JsBridge();
        // Pages reach the bridge as "JsInterface", the name the injected scripts below call.
        webView.addJavascriptInterface(jsBridge, "JsInterface");

        webView.setWebViewClient(new WebViewClient() {

            // Caches the ad-filter verdict per URL
            public Map<String, Boolean> blockedSet = new ConcurrentHashMap<>();

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the spinner that onPageStarted or a pull-to-refresh started.
                refreshLayout.setRefreshing(false);

                // The title is set only while the fragment is attached, since hostActivity is null
                // after onDestroyView.
                if (isAdded()) {
                    hostActivity.setTitle(webView.getTitle());
                }

                // Injects myClick on touchstart in the capture phase; it reports the target's
                // class name, or its id when the class name is empty, to jsClick, which feeds
                // jsBridge.clicked for the context menu.
                if (webSettings.getJavaScriptEnabled()) {
                    String js = PathBuilder.concat("javascript:",
                            "function myClick(event){if(!event.target.className){JsInterface.jsClick(event.target.id)}else{JsInterface.jsClick(event.target.className)}}");
                    String jsOnClick = "document.addEventListener(\"touchstart\",myClick,true);";
                    js = PathBuilder.concat(js, jsOnClick);
                    webView.evaluateJavascript(js, null);

                    // A user script from AppUtil.loadJs runs next. It gets the prefix only when
                    // its first 11 characters are not "javascript:". For example, "alert(1)" is
                    // shorter than 11, so it becomes "javascript: alert(1)".
                    js = AppUtil.loadJs();
                    if (js.length() > 0) {
                        js = js.length() < 11 || !js.substring(0, 11).equals("javascript:") ? PathBuilder.concat("javascript: ", js) : js;
                        webView.loadUrl(js);
                    }
                }
                // Set only after both scripts have been handed to the WebView.
                pageFinished = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favIcon) {
                super.onPageStarted(view, url, favIcon);
                // Shows the spinner for every navigation, including link clicks and history moves.
                refreshLayout.setRefreshing(true);

                // saveView is assigned later in onViewCreated than loadUrl, which is fine because
                // client callbacks arrive afterwards on the UI thread.
                TextView addressView = saveView.findViewById(R.id.save_link_address);
                addressView.setText(url);

                pageFinished = false;

                if (isAdded()) {
                    hostActivity.setTitle(getString(R.string.loading));
                }

                // The back button is enabled and tinted from the history at each page start. It is
                // greyed with colorHint when there is nothing to go back to.
                if (!webView.canGoBack()) {
                    toolsView.findViewById(R.id.tools_back).setEnabled(false);
                    ((ImageButton) toolsView.findViewById(R.id.tools_back)).setImageTintList(ColorStateList
                            .valueOf(getResources().getColor(R.color.colorHint)));
                } else {
                    toolsView.findViewById(R.id.tools_back).setEnabled(true);
                    ((ImageButton) toolsView.findViewById(R.id.tools_back)).setImageTintList(ColorStateList
                            .valueOf(getResources().getColor(R.color.colorText)));
                }

                // The forward button follows the same rule as back, using canGoForward.
                if (!webView.canGoForward()) {
                    toolsView.findViewById(R.id.tools_forward).setEnabled(false);
                    ((ImageButton) toolsView.findViewById(R.id.tools_forward)).setImageTintList(ColorStateList
                            .valueOf(getResources().getColor(R.color.colorHint)));
                } else {
                    toolsView.findViewById(R.id.tools_forward).setEnabled(true);
                    ((ImageButton) toolsView.findViewById(R.id.tools_forward)).setImageTintList(ColorStateList
                            .valueOf(getResources().getColor(R.color.colorText)));
                }
            }

            // Runs off the UI thread for every resource, hence the concurrent map. The first
            // request for a URL asks AdBlocker and stores the verdict, and later requests for the
            // same URL read it back. A missing entry counts as not blocked.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                boolean blocked;
                String requestUrl = request.getUrl().toString();
                if (!blockedSet.containsKey(requestUrl)) {
                    blocked = AdBlocker.isBlockedUrl(requestUrl);
                    blockedSet.put(requestUrl, blocked);
                } else {
                    blocked = (blockedSet.get(requestUrl) != null) && blockedSet.get(requestUrl);
                }

                // A blocked URL gets AdBlocker's empty response; any other request gets the
                // default result, so the WebView fetches it normally.
                return blocked ? AdBlocker.emptyResponse() : super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading any scheme other than http and
                // https, for example mailto: or intent: links. Web URLs and a null URL return
                // false and load in place.
                return url != null && !url.startsWith("http://") && !url.startsWith("https://");
            }
        });


        webView.setLongClickable(false);

        // Long presses on the page build their menu in this fragment's onCreateContextMenu.
        webView.setOnCreateContextMenuListener(this);

        // The load starts before the panels are built; the client callbacks that touch toolsView
        // and saveView run only after this method returns.
        webView.loadUrl(url);

        tabView = v.findViewById(R.id.main_etv);

        String tab = getString(R.string.tools);
        // Inflated without a parent, since the tab view hosts it through addTab.
        toolsView = (LinearLayout) View.inflate(context, R.layout.layout_tools, null);

        ((ImageButton) toolsView.findViewById(R.id.tools_toTop)).setOnClickListener(new ScrollTopClickListener(this));
        ((ImageButton) toolsView.findViewById(R.id.tools_toBottom)).setOnClickListener(new ScrollBottomClickListener(this));
        ((ImageButton) toolsView.findViewById(R.id.tools_back)).setOnClickListener(new GoBackClickListener(this));
        ((ImageButton) toolsView.findViewById(R.id.tools_forward)).setOnClickListener(new GoForwardClickListener(this));
        Switch swForceDark = toolsView.findViewById(R.id.tools_dark);

        // Below Android Q the switch is disabled and unchecked and gets no listener, matching the
        // settings block above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            swForceDark.setEnabled(false);
            swForceDark.setChecked(false);
        } else {
            swForceDark.setEnabled(true);
            swForceDark.setChecked(prefs.getBoolean("forceDark",false));
            swForceDark.setOnCheckedChangeListener(new ForceDarkCheckListener(this));
        }

        Switch swForceJs = toolsView.findViewById(R.id.tools_js);
        // The switch is inverted: checked means JavaScript is off, so it starts unchecked here.
        swForceJs.setChecked(!webSettings.getJavaScriptEnabled());
        swForceJs.setOnCheckedChangeListener(new ForceJsCheckListener(this));

        tabView.addTab(tab, toolsView);

        tab = getString(R.string.save_as_short);
        saveView = (LinearLayout) View.inflate(context, R.layout.layout_save_as, null);

        // Taken from rootView, not saveView, so every save path shows the same progress bar.
        progressBar = rootView.findViewById(R.id.save_progress);
        progressBar.setVisibility(View.GONE);

        // The share button and the quality controls start hidden while PDF is the default type
        // checked below.
        shareButton = saveView.findViewById(R.id.save_share);
        shareButton.setVisibility(View.GONE);
        shareButton.setOnClickListener(new ShareClickListener(this));

        qualityContainer = saveView.findViewById(R.id.save_quality_container);
        qualitySeekBar = saveView.findViewById(R.id.save_quality);
        qualitySeekBar.setVisibility(View.GONE);
        qualitySeekBar.setOnSeekBarChangeListener(new QualitySeekListener(this));

        TextView qualityTitle = saveView.findViewById(R.id.save_quality_title);
        qualityTitle.setVisibility(View.GONE);
        TextView qualityHint = saveView.findViewById(R.id.save_quality_hint);
        qualityHint.setVisibility(View.GONE);

        TextView hintView = saveView.findViewById(R.id.save_detail);
        hintView.setText("");

        final EditText name = saveView.findViewById(R.id.save_name);
        name.setText("LorbeLix");
        final TextView nameSuffix = saveView.findViewById(R.id.save_name_suffix);

        // Three radio groups make up one type choice. Group 1 starts on PDF and the other two
        // start cleared, and each listener gets the other groups plus the suffix and hint views.
        RadioGroup radioGroup1 = saveView.findViewById(R.id.save_type_radioGroup_1);
        radioGroup1.check(R.id.save_type_pdf);
        RadioGroup radioGroup2 = saveView.findViewById(R.id.save_type_radioGroup_2);
        radioGroup2.clearCheck();
        RadioGroup radioGroup3 = saveView.findViewById(R.id.save_type_radioGroup_3);
        radioGroup3.clearCheck();

        radioGroup1.setOnCheckedChangeListener(new SaveTypeImageListener(this, radioGroup2, radioGroup1,
                nameSuffix, hintView));
        radioGroup2.setOnCheckedChangeListener(new SaveTypeTextListener(this, radioGroup1, radioGroup2,
                nameSuffix, hintView));
        radioGroup3.setOnCheckedChangeListener(new SaveTypeMarkdownListener(this, radioGroup1, radioGroup2,
                nameSuffix, hintView));

        TextView cancelBtn = saveView.findViewById(R.id.save_cancel);

        cancelBtn.setOnClickListener(new ClearNameClickListener(this));

        name.addTextChangedListener(new FileNameWatcher(this));

        Button saveButton = saveView.findViewById(R.id.save_save);
        saveButton.setOnClickListener(new SaveClickListener(this, saveButton));

        tabView.addTab(tab, saveView);

        // An empty listener, so tab events take the interface's default handling.
        tabView.setOnEventListener(new ExtendableTabView.TabViewListener() {});
    }

    @Override
    public void onDestroy() {
        // Clears the WebView cache including disk files, then the app cache through AppUtil. With
        // a retained instance this runs only when the fragment is really discarded.
        webView.clearCache(true);
        AppUtil.clearCache(context);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Collapses the panel before its views go away.
        if (tabView.expanded) {
            tabView.collapse();
        }

        // Removes the same listener instance registered in onViewCreated, so the observer does not
        // keep calling into a destroyed view.
        refreshLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);

        // From here on hostActivity is null until the next onAttach; tasks still running would
        // dereference it.
        hostActivity = null;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Lets the activity add its own items before the block item is added.
        requireActivity().onCreateContextMenu(menu, v, menuInfo);

        webView.getHitTestResult();

        // Hides the element that was last touched, by id and by class name
        MenuItem.OnMenuItemClickListener handler = item -> {
            // Id 1 is the only item this method adds.
            switch (item.getItemId()) {
                case 1:
                    if (webSettings.getJavaScriptEnabled()) {
                        // jsBridge.clicked holds either an id or a class name, so both scripts
                        // run. For example, "banner" hides the element with id banner and then
                        // every element with class banner.
                        webView.loadUrl(PathBuilder.builder("javascript:document.getElementById('")
                                .append(jsBridge.clicked)
                                .append("').style.display='none';void(0);").toString());
                        webView.loadUrl(PathBuilder.builder("javascript:function hideAds(){var ads = document.getElementsByClassName('")
                                .append(jsBridge.clicked)
                                .append("');if(ads != null){var i; for(i = 0; i < ads.length; i++){ads[i].style.display='none';}}} hideAds();")
                                .toString());
                    }
                    break;
                default:
                    break;
            }
            return true;
        };

        // The menu gets a title and the block item only when a touched element was recorded.
        if (jsBridge.clicked != null && !jsBridge.clicked.equals("")) {
            Log.i("|-->", PathBuilder.builder("This Element Class Name: ")
                    .append(jsBridge.clicked)
                    .toString());

            menu.setHeaderTitle(jsBridge.clicked);
            menu.add(Menu.NONE, 1, Menu.NONE, getResources().getString(R.string.block_this)).setOnMenuItemClickListener(handler);
        }
    }

    public void printPdf() {
        try {
            PrintManager manager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
            // Strips the characters \ / : * ? " < > | from the name, so "a/b:c" becomes "abc".
            String fileName = ((EditText) saveView.findViewById(R.id.save_name)).getText().toString()
                    .replaceAll("[\\\\/:*?\"<>|]", "");
            // An empty name after stripping falls back to default document and job names.
            PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(fileName.length() > 0 ? fileName + ".pdf" : "LorbeLix.pdf");
            if (manager != null) {
                manager.print(fileName.length() > 0 ? fileName : "LorbeLix web", adapter, new PrintAttributes.Builder().build());
            } else {
                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
            }

            // Collapses the panel once the print job has been handed to the print manager.
            if (tabView.expanded) {
                tabView.collapse();
            }
        } catch (Exception e) {
            Log.e("WebFragment", "printPDF: ", e);
            showToast(getResources().getText(R.string.error).toString(), getResources().getDrawable(R.drawable.ic_error),
                    ColorStateList.valueOf(getResources().getColor(R.color.colorError)), Toast.LENGTH_SHORT);
        }
    }

    public void fetchPageHtml() {
        progressBar.setVisibility(View.VISIBLE);
        // The page sends its whole document, wrapped in html tags, to JsInterface.setHtml.
        webView.loadUrl("javascript:JsInterface.setHtml('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
        // HtmlReadyRunnable runs 500 ms later, when the bridge call is expected to have delivered
        // the HTML. new Handler() binds to the calling thread's looper, so this must be called on
        // the UI thread.
        new Handler().postDelayed(new HtmlReadyRunnable(this), 500L);
    }

    public void saveMarkdown() {
        progressBar.setVisibility(View.VISIBLE);
        // The markdown work runs on a plain background thread; the progress bar is shown first, on
        // the calling thread.
        new Thread(new SaveMarkdownRunnable(this)).start();
    }

    public void startScreenshotSave() {
        // An AsyncTask must be created and executed on the UI thread.
        new SaveScreenshotTask().execute();
    }

    /**
     * Builds "<title>_<stamp>", where the stamp is yyyyMMddHHmm, 12 digits. Calendar.MONTH counts
     * from 0, hence the +1.
     */
    public String buildFileName() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int year = calendar.get(Calendar.YEAR), month = calendar.get(Calendar.MONTH) + 1,
            day = calendar.get(Calendar.DAY_OF_MONTH), hour = calendar.get(Calendar.HOUR_OF_DAY),
            minute = calendar.get(Calendar.MINUTE);
        String y = String.format("%04d", year), mo = String.format("%02d", month), d = String.format("%02d", day),
                h = String.format("%02d", hour), mi = String.format("%02d", minute);

        // Removes the same characters as the save paths plus spaces, so "A B:C" becomes "ABC".
        String pageTitle = webView.getTitle().replaceAll("[\\\\/:*?\"<>| ]", "");
        final int maxFileNameLength = 150;
        // Caps the title at 150 minus the stamp length, which is 138 characters for a 4-digit
        // year.
        if (pageTitle.length() > maxFileNameLength - (y + mo + d + h + mi).length()) {
            pageTitle = pageTitle.substring(0, maxFileNameLength - (y + mo + d + h + mi).length());
        }

        // An empty title falls back to a default name.
        return PathBuilder.join(pageTitle.length() == 0 ? "LorbeLix" : pageTitle,
                "_", y + mo + d + h + mi);
    }

    /**
     * Shows a centred toast with a custom layout. The icon is hidden when drawable is null,
     * otherwise it is tinted with color, which may itself be null.
     */
    public final void showToast(@NonNull String text, @Nullable Drawable drawable, @Nullable ColorStateList color, int length) {
        final LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.layout_toast, null);
        if (drawable == null) {
            ((ImageView) view.findViewById(R.id.toast_iv)).setVisibility(View.GONE);
        } else {
            ((ImageView) view.findViewById(R.id.toast_iv)).setImageDrawable(drawable);
            ((ImageView) view.findViewById(R.id.toast_iv)).setImageTintList(color);
        }
        ((TextView) view.findViewById(R.id.toast_tv)).setText(text);
        final Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(length);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
        // A custom duration in milliseconds: cancel the toast after it elapses
        if (length != Toast.LENGTH_LONG && length != Toast.LENGTH_SHORT) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            },length);
        }
    }

    /**
     * Draws the whole page into a bitmap on the UI thread, writes it to the Download folder in the
     * background, then restores the UI and shows the outcome.
     */
    public class SaveScreenshotTask extends AsyncTask<Void, Void, Void> {

        public String baseName, extension;
        public CWebView pageView;
        public int contentWidth, contentHeight;
        public Bitmap bitmap;
        public Canvas canvas;
        public int quality = 100;
        public boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
            // Blocks every touch on the host window until onPostExecute clears the flag.
            hostActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            pageView = webView;
            contentWidth = pageView.getContentWidth();
            contentHeight = pageView.getContentHeight();
            // Scales the content height to view pixels and rounds half up. For example, 1001 at a
            // scale of 1.5 gives 1501.5, then 1502 after adding 0.5 and truncating.
            contentHeight = (int) (contentHeight * pageView.getScale() + 0.5);
            baseName = ((EditText) saveView.findViewById(R.id.save_name)).getText().toString()
                    .replaceAll("[\\\\/:*?\"<>|]", "");
            extension = ((TextView) saveView.findViewById(R.id.save_name_suffix)).getText().toString();
            // The seek bar's progress becomes the JPEG quality. PNG output ignores it.
            quality = qualitySeekBar.getProgress();
            ((Button) saveView.findViewById(R.id.save_save)).setEnabled(false);
            // The WebView draws on the UI thread only.
            bitmap = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

            pageView.draw(canvas);
        }

        @Nullable
        @Override
        protected Void doInBackground(Void... args) {

            try {
                // Pauses 300 ms before writing. An interrupt marks the save as failed.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Log.e("WebFragment", "doInBackground: ",e);
                failed = true;
                return null;
            }

            // The Download directory is created if missing, and an existing file with the same
            // name and suffix is deleted first.
            String dir = Environment.getExternalStorageDirectory().getPath() + "/Download/";
            File temp = new File(dir);
            if (!temp.exists()) {
                temp.mkdirs();
            }
            temp = new File(PathBuilder.builder(dir).append(baseName).append(extension).toString());
            if (temp.exists()) temp.delete();

            try (FileOutputStream out = new FileOutputStream(temp.getAbsoluteFile())) {
                if (bitmap != null) {
                    // The suffix chooses the format: ".png" gives lossless PNG, and any other
                    // suffix gives JPEG. failed records whether compress returned false.
                    if (extension.equals(".png")) {
                        failed = !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } else {
                        failed = !bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    }
                    out.flush();
                    // The bitmap is recycled once written and cannot be drawn again.
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            ((Button) saveView.findViewById(R.id.save_save)).setEnabled(true);
            hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.GONE);
            if (!failed) {
                if (tabView.expanded) {
                    tabView.collapse();
                }
                showToast(getResources().getText(R.string.success).toString(), getResources().getDrawable(R.drawable.ic_success_circle),
                        ColorStateList.valueOf(getResources().getColor(R.color.colorSuccess)), Toast.LENGTH_SHORT);
            } else {
                showToast(getResources().getText(R.string.error).toString(), getResources().getDrawable(R.drawable.ic_error),
                        ColorStateList.valueOf(getResources().getColor(R.color.colorError)), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Renders the page at the view's width and scaled content height, writes it to the cache
     * directory as shared_img plus the chosen suffix, and opens a share chooser for it.
     */
    public class ShareImageTask extends AsyncTask<Void, Void, Void> {

        public String extension;
        public Bitmap bitmap;
        public int quality = 100;
        public boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
            hostActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            float webViewScale = webView.getScale();
            // Uses the same half-up rounding of content height times scale as the screenshot task.
            int webViewHeight = (int) (webView.getContentHeight() * webViewScale + 0.5);
            bitmap = Bitmap.createBitmap(webView.getWidth(), webViewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            webView.draw(canvas);
            extension = ((TextView) saveView.findViewById(R.id.save_name_suffix)).getText().toString();
            quality = qualitySeekBar.getProgress();
            ((Button) saveView.findViewById(R.id.save_save)).setEnabled(false);
        }

        @Nullable
        @Override
        protected Void doInBackground(Void... arg0) {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            // Lets the receiving app read the content URI.
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            File temp = new File(context.getCacheDir(), PathBuilder.builder("shared_img")
                                                                   .append(extension).toString());
            // The authority must match a FileProvider declared in the manifest. The URI only names
            // the path, so it can be made before the file is written.
            Uri uri = FileProvider.getUriForFile(context, "com.yl.fadr.lorbelix.MainActivity", temp);
            if (temp.exists()) temp.delete();

            try (FileOutputStream out = new FileOutputStream(temp.getAbsoluteFile())) {
                if (extension.equals(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                }
                out.flush();

                // The chooser starts only after the image has been written and flushed, so
                // receivers find the finished file.
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, getString(R.string.share_via)));
                failed = false;
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            ((Button) saveView.findViewById(R.id.save_save)).setEnabled(true);
            hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.GONE);
            // A successful share only collapses the panel, with no toast, since the chooser is
            // already on screen.
            if (!failed) {
                if (tabView.expanded) {
                    tabView.collapse();
                }
            } else {
                showToast(getResources().getText(R.string.error).toString(), getResources().getDrawable(R.drawable.ic_error),
                        ColorStateList.valueOf(getResources().getColor(R.color.colorError)), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Writes the page as an A4, 300 dpi, borderless PDF into the Download folder through
     * PdfPrinter. A background thread shows a rough page counter until showResult restores the UI.
     */
    public class SavePdfTask extends AsyncTask<Void, Void, Void> {

        public String fileName = "LorbeLix";
        public PrintDocumentAdapter adapter;
        public int pageHeight, pageCount, pageIndex = 0;
        // Shows an estimated page counter while the PDF is being written
        public Thread progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                running = true;
                final Activity activity = getActivity() == null ? hostActivity : getActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) rootView.findViewById(R.id.save_progress_tv)).setVisibility(View.VISIBLE);
                    }
                });
                // Each pass posts a UI update that shows and then advances pageIndex, and sleeps
                // 150 to 300 ms, since nextInt(151) gives 0 to 150. The counter reads 0/N, 1/N and
                // so on until pageIndex reaches pageCount.
                while (pageIndex < pageCount) {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) rootView.findViewById(R.id.save_progress_tv))
                                        .setText(pageIndex++ + "/" + pageCount);
                            }
                        });
                        Thread.sleep(new Random().nextInt(151) + 150);
                    } catch (InterruptedException e) {
                        Log.e("WebFragment", "run: ",e);
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) rootView.findViewById(R.id.save_progress_tv))
                                .setText(getString(R.string.processing));
                    }
                });
                // Cleared after the final "processing" text is posted, so showResult interrupts
                // the thread only while it is still looping.
                running = false;
            }
        });
        /**
         * True only while progressThread's body runs.
         */
        public boolean running;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                progressBar.setVisibility(View.VISIBLE);
                hostActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                fileName = ((EditText) saveView.findViewById(R.id.save_name)).getText().toString()
                        .replaceAll("[\\\\/:*?\"<>|]", "");
                adapter = webView.createPrintDocumentAdapter();
                webView.createPrintDocumentAdapter(fileName);
                // pageHeight is the WebView's on-screen height, read on the UI thread before
                // doInBackground uses it.
                pageHeight = webView.getHeight();
            } catch (Exception e) {
                Log.e("WebFragment", "onPreExecute: ",e);
                showResult(false);
            }
        }

        @Override
        protected Void doInBackground(Void... args) {
            File dexDir = context.getDir("dex", Context.MODE_PRIVATE);
            if (!dexDir.exists()) dexDir.mkdir();

            try {
                String dir = Environment.getExternalStorageDirectory().getPath() + "/Download/";
                File temp = new File(dir);
                if (!temp.exists()) {
                    temp.mkdirs();
                }
                // Any earlier PDF with the same name is deleted and an empty file is created
                // before it is opened read-write.
                temp = new File(dir + fileName + ".pdf");
                if (temp.exists()) temp.delete();
                temp.createNewFile();
                ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(temp, ParcelFileDescriptor.MODE_READ_WRITE);
                PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                        .setResolution(new PrintAttributes.Resolution("300", "print", 300, 300))
                        .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                        .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
                // Integer division plus one: a height of 1920 gives 0 + 1 = 1 page, and 5000 gives
                // 2 + 1 = 3.
                pageCount = pageHeight / 2480 + 1;
                new PageRange(0, pageCount);
                PdfPrinter printer = new PdfPrinter(attributes);
                PrintCallbackAdapter printCallbackAdapter = new PrintCallbackAdapter(this);
                printer.callback = printCallbackAdapter;
                // A Thread can be started only once, so each task instance runs its counter once.
                progressThread.start();
                // The layout step is posted to the UI thread with the printer and the open
                // descriptor; the callback adapter gets this task so it can report through
                // showResult.
                hostActivity.runOnUiThread(new PrintLayoutRunnable(this, printer, descriptor));
            } catch (IOException e) {
                Log.e("WebFragment", "doInBackground: ",e);
                showResult(false);
            }

            return null;
        }

        /**
         * Can be called from any thread, since all UI work is posted to the activity. It
         * re-enables saving, clears the touch block, hides both progress views, stops the counter
         * thread and shows the result toast.
         */
        public final void showResult(final boolean success) {

            final Activity activity = getActivity() == null ? hostActivity : getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Button) saveView.findViewById(R.id.save_save)).setEnabled(true);
                    hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    progressBar.setVisibility(View.GONE);
                    ((TextView) rootView.findViewById(R.id.save_progress_tv)).setVisibility(View.GONE);
                    // Interrupting ends the counter's sleep and loop. The thread then posts its
                    // "processing" text to a view that is already hidden.
                    if (running) progressThread.interrupt();
                    if (success) {
                        if (tabView.expanded) {
                            tabView.collapse();
                        }
                        showToast(getResources().getText(R.string.success).toString(), getResources().getDrawable(R.drawable.ic_success_circle),
                                ColorStateList.valueOf(getResources().getColor(R.color.colorSuccess)), Toast.LENGTH_SHORT);
                    } else {
                        showToast(getResources().getText(R.string.error).toString(), getResources().getDrawable(R.drawable.ic_error),
                                ColorStateList.valueOf(getResources().getColor(R.color.colorError)), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }
}
