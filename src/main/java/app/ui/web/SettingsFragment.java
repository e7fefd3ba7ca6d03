/*
 * Builds the settings screen from root_preferences, stored in the "settings" SharedPreferences
 * file, and wires each preference to a listener class. The dark-theme and ad-filter listeners
 * share one Editor made here. The custom JS preference shares one dialog builder, frame and
 * EditText with its save and cancel listeners. showFragment swaps a WebFragment or LicenseFragment
 * into settings_container and keeps the settings list on the back stack. UpdateCheckTask asks a
 * server for version JSON in the background, keeps the outcome in fields, and then shows an update
 * dialog or a status toast.
 */
package app.ui.web;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.yl.fadr.lorbelix.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.AboutDialog;
import app.dialog.LoadingDialog;
import app.dialog.UpdateDialog;
import app.webutil.AppUtil;

/**
 * <h2>设置页面</h2>
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Loads root_preferences into the "settings" file and hands each preference its listener.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setSharedPreferencesName("settings");
        setPreferencesFromResource(R.xml.root_preferences, rootKey);
        // The two switch listeners share this single editor, and each puts and applies its own key
        // when its switch is clicked.
        SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
        // Each key looked up here must exist in root_preferences, or the following
        // setOnPreferenceClickListener call throws a NullPointerException.
        SwitchPreference darkThemeSwitch = findPreference("darkTheme");
        darkThemeSwitch.setOnPreferenceClickListener(new DarkThemeListener(this, darkThemeSwitch, editor));
        SwitchPreference adFilterSwitch = findPreference("adFilter");
        adFilterSwitch.setOnPreferenceClickListener(new AdFilterListener(this, adFilterSwitch, editor));
        PreferenceScreen cacheScreen = findPreference("clearCache");
        cacheScreen.setOnPreferenceClickListener(new ClearCacheListener(this, cacheScreen));

        PreferenceScreen jsScreen = findPreference("customJs");
        String js = AppUtil.loadJs();
        // The 30-character summary rule here is the same one SaveJsDialogListener uses after a
        // save, so the summary reads the same when the page opens and after an edit.
        jsScreen.setSummary(js.length() > 0 ? js.length() > 30 ? js.substring(0, 30) : js : "None");
        // The EditText and its FrameLayout are created once and reused for every opening of the
        // dialog. ShowDialogListener detaches the frame from the previous dialog before it
        // attaches it again.
        EditText input = new EditText(getContext());
        FrameLayout view = new FrameLayout(getContext());
        view.addView(input);
        // The builder is kept and reused, and each click on the preference makes a new dialog from
        // it with the same title and buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.custom_js);
        // The save listener writes the EditText's text and updates this screen's summary, so it
        // needs the same input and jsScreen objects as the dialog.
        builder.setPositiveButton(R.string.save, new SaveJsDialogListener(this, input, jsScreen));
        builder.setNegativeButton(R.string.cancel, new DismissClickListener(this));
        jsScreen.setOnPreferenceClickListener(new ShowDialogListener(this, view, builder, input));

        findPreference("checkUpdate").setOnPreferenceClickListener(new CheckUpdateListener(this));
        findPreference("licences").setOnPreferenceClickListener(new ShowFragmentListener(this));
        findPreference("about").setOnPreferenceClickListener(preference -> {
            AboutDialog aboutDialog = new AboutDialog(getActivity());
            if (aboutDialog.getWindow() != null) {
                aboutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            aboutDialog.show();
            return false;
        });
    }

    /**
     * 在设置容器中显示网页或许可协议页面
     *
     * @param settingsFragment 设置页面
     * @param fragment         要显示的页面
     */
    public static void showFragment(SettingsFragment settingsFragment,
                                    Fragment fragment) {
        String tag;
        // Any fragment that is not a WebFragment is cast to LicenseFragment, so passing a
        // different type throws a ClassCastException before the transaction.
        if (fragment instanceof WebFragment) {
            tag = "WebFragment";
        } else {
            LicenseFragment licenseFragment = (LicenseFragment) fragment;
            // The licence page retitles the activity only when the fragment is attached to one.
            // The web page leaves the title unchanged.
            if (settingsFragment.getActivity() != null) {
                settingsFragment.getActivity().setTitle(R.string.licences);
            }
            tag = "LicenseFragment";
        }
        // Throws before any transaction is built when getFragmentManager() is null.
        if (null == settingsFragment.getFragmentManager()) {
            throw new NullPointerException();
        }
        FragmentTransaction transaction = settingsFragment.getFragmentManager().beginTransaction();
        // Each page is replaced in under its own tag, so that a later lookup can find it by tag.
        transaction.replace(R.id.settings_container, fragment, tag);
        // Adding the transaction to the back stack lets Back return to the settings list instead
        // of leaving it.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * <strong>检查更新类</strong>
     *
     * <p>联网查询最新版本号，有新版本时弹出更新对话框。</p>
     */
    public class UpdateCheckTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute. AsyncTask runs both on the UI
         * thread, before and after doInBackground.
         */
        public LoadingDialog progressDialog;

        /**
         * These fields are written in doInBackground and read in onPostExecute. status holds the
         * server's status_code, "30000" for a non-200 reply, or "40000" after an IOException or
         * JSONException. versionName and versionCode are set only when status_code is "10000".
         */
        public String status, versionName, versionCode;

        public UpdateCheckTask() {
        }

        /**
         * 在后台请求版本信息
         *
         * @param voids 传入参数
         * @return 返回值
         */
        @Override
        public Void doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                // The server base comes from the lorbelix.updateServer system property when it is
                // set, otherwise from a built-in default. The app name goes in the query.
                URL url = new URL(System.getProperty("lorbelix.updateServer", "https://api.lorbelix.example") + "/api/getVersion?app=LorbeLix");
                connection = (HttpURLConnection) url.openConnection();
                // The connect and read timeouts are 5000 ms each.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                // Caching is off, so each check reaches the server instead of reusing an earlier
                // reply.
                connection.setUseCaches(false);
                connection.connect();
                StringBuffer stringBuffer = new StringBuffer();
                // The code is read first: the input stream of an error status throws.
                int code = connection.getResponseCode();
                switch (code) {
                    case 200: {
                        // 网络连通
                        InputStream inputStream = connection.getInputStream();
                        InputStreamReader streamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(streamReader);
                        String oneLine;
                        // Lines are joined with no separator. This is enough for JSON, whose
                        // tokens do not depend on line breaks.
                        while ((oneLine = bufferedReader.readLine()) != null) { // 读取一行
                            stringBuffer.append(oneLine);
                        }
                        JSONObject jsonObject = new JSONObject(stringBuffer.toString());     // 初始化为一个json对象
                        Log.i("SettingsFragment", "doInBackground: " + stringBuffer.toString());
                        // A missing status_code, versionName or versionCode, or a body that is not
                        // JSON, throws a JSONException, which the catch below turns into "40000".
                        status = jsonObject.getString("status_code"); // 解析状态值
                        if (status.equals("10000")) {
                            versionName = jsonObject.getString("versionName");
                            versionCode = jsonObject.getString("versionCode");
                        }
                        break;
                    }
                    default: {
                        // Any other response code, such as 404 or 500, becomes "30000" and no body
                        // is read.
                        status = "30000";
                    }
                }
            } catch (IOException | JSONException e) {
                Log.e("SettingsFragment", "doInBackground: ", e);
                status = "40000";
            } finally {
                if (connection != null) {
                    // Disconnecting in finally frees the connection on the success, non-200 and
                    // exception paths alike.
                    connection.disconnect();
                }
            }
            return null;
        }

        /**
         * 根据查询结果提示更新或显示状态
         *
         * @param aVoid 无返回值
         */
        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The user has left the settings page: there is nothing left to show the result in.
            if (!isAdded()) {
                return;
            }
            progressDialog.dismiss();
            // "10000" leads to the version comparison, and "30000" leads to the fail toast in the
            // info colour. Any other value, including "40000" or an unexpected server status_code,
            // shows the error toast.
            if (status.equals("10000")) {
                // The server's versionCode is parsed as an integer and compared with 23. For
                // example, "24" opens the update dialog and "23" shows the already-latest toast.
                if (Integer.parseInt(versionCode) > 23) {
                    // 检测到新版本，开始提醒
                    UpdateDialog updateDialog = new UpdateDialog(getActivity(), versionName);
                    if (updateDialog.getWindow() != null) {
                        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    updateDialog.setCancelable(false); // 禁止取消
                    updateDialog.show();
                } else {
                    AppUtil.showToast(getActivity(), getContext(), getString(R.string.update_already_latest),
                            getResources().getDrawable(R.drawable.ic_success_circle),
                            ColorStateList.valueOf(getResources().getColor(R.color.colorSuccess)), Toast.LENGTH_SHORT);
                }
            } else {
                if (status.equals("30000")) {
                    AppUtil.showToast(getActivity(), getContext(), getString(R.string.fail),
                            getResources().getDrawable(R.drawable.ic_error),
                            ColorStateList.valueOf(getResources().getColor(R.color.colorInfo)), Toast.LENGTH_SHORT);
                } else { // 其他错误
                    AppUtil.showToast(getActivity(), getContext(), getString(R.string.error),
                            getResources().getDrawable(R.drawable.ic_error),
                            ColorStateList.valueOf(getResources().getColor(R.color.colorError)), Toast.LENGTH_SHORT);
                }
            }
        }

        /**
         * 显示检查中的加载框
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog exists before doInBackground starts, so onPostExecute always has one to
            // dismiss.
            progressDialog = new LoadingDialog(getActivity());
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.message = getString(R.string.update_checking);
            progressDialog.setCancelable(false); // 禁止取消
            progressDialog.show();
        }
    }
}
