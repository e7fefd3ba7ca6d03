/*
 * Shows the about dialog: a version label, links to the store page, a library page and a test
 * screen, a feedback email, and a check for server-granted testing features. Two preference
 * entries in "LorbeLix" decide whether the testing-feature row is visible when the dialog opens.
 * Tapping the check button runs TestingFeatureTask, which calls the server, verifies the signed
 * reply and fills testingFeature and testingFeatureDuration. The unlock button then writes those
 * two fields back to the same preferences. Because of this, the task must finish before the unlock
 * button has anything to save.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.webutil.AppUtil;
import app.webutil.SecurityUtil;

import com.yl.fadr.lorbelix.R;
import com.yl.fadr.lorbelix.TestActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutDialog extends Dialog {

    /**
     * Host activity; every outside screen is started through it, and the version string comes from
     * its resources.
     */
    public Activity activity;
    /**
     * Assigned in onCreate, so the click listeners there read it only after that method has run.
     */
    public SharedPreferences preferences;
    /**
     * Filled only by TestingFeatureTask after a fresh, signature-matched reply; onPostExecute
     * treats an empty value as "no feature offered".
     */
    public String testingFeature = "";
    /**
     * Saved under "TFT"; onCreate later reads that entry as a number of days.
     */
    public int testingFeatureDuration = 0;

    public AboutDialog(Activity context) {
        super(context);
        activity = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, because the window rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_dialog_about);
        ((TextView)findViewById(R.id.aboutDialog_version)).setText(activity.getString(R.string.version) + " 2.2.5");
        ((TextView)findViewById(R.id.aboutDialog_rate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's market URI first; if no activity handles it, the catch
                // retries with the web store URL for the same package.
                Intent intent = new Intent();
                // NO_HISTORY keeps the launched screen out of the back stack, and NEW_DOCUMENT
                // with MULTIPLE_TASK opens it in a new task on every tap.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                    activity.startActivity(intent);
                }
            }
        });
        ((TextView) findViewById(R.id.aboutDialog_etv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://code.example/dev/ExtendableTabView"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                activity.startActivity(intent);
            }
        });
        ((TextView) findViewById(R.id.aboutDialog_test)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TestActivity.class);
                activity.startActivity(intent);
            }
        });
        final LinearLayout testingFeature_ll = findViewById(R.id.aboutDialog_testingFeature_ll);
        // The same preference file holds "TFD", "TFT" and "TF", which the unlock listener below
        // writes.
        preferences = getContext().getSharedPreferences("LorbeLix", Context.MODE_PRIVATE);
        // With nothing stored, both reads return 0, so the row below is shown.
        final long timestamp = preferences.getLong("TFD", 0);
        final int timestampDuration = preferences.getInt("TFT", 0);
        final Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // Moves the current time back by the stored number of days before comparing it with the
        // saved time.
        calendar.add(Calendar.DATE, -timestampDuration);
        Log.d("AboutDialog", "onCreate: "+calendar.getTime());
        // Example: TFD saved on day 10 with TFT 7 days; on day 15 the shifted time is day 8, which
        // is not after day 10, so the row is hidden; on day 18 it is day 11 and the row shows.
        if (calendar.getTimeInMillis() > timestamp) {
            testingFeature_ll.setVisibility(View.VISIBLE);
        } else {
            testingFeature_ll.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.aboutDialog_testingFeature_check)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new TestingFeatureTask()).execute();
            }
        });
        ((TextView) findViewById(R.id.aboutDialog_testingFeature)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the calendar value computed in onCreate together with whatever the last
                // check put into the two fields.
                preferences.edit()
                        .putLong("TFD", calendar.getTimeInMillis())
                        .putString("TF",testingFeature)
                        .putInt("TFT",testingFeatureDuration)
                        .apply();
                AppUtil.showToast(activity,AboutDialog.this.getContext(),getContext().getString(R.string.success),AboutDialog.this.getContext().getResources().getDrawable(R.drawable.ic_success_circle), ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorSuccess)),Toast.LENGTH_SHORT);
            }
        });
        ((TextView) findViewById(R.id.aboutDialog_sendFeedback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message/rfc822 type limits the chooser to mail apps; the subject repeats the
                // version shown in the label.
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Web Saver - Feedback(v2.2.5)");
                intent.setType("message/rfc822");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                activity.startActivity(intent);
            }
        });
        ((TextView) findViewById(R.id.aboutDialog_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Suppresses the lint warning raised because this inner, non-static task keeps a reference to
     * the enclosing dialog.
     */
    @SuppressLint("StaticFieldLeak")
    public class TestingFeatureTask extends AsyncTask<Void, Integer, Object> {

        public LoadingDialog progressDialog;
        /**
         * Result code read by onPostExecute; doInBackground sets it on every path, from the server
         * or from the local codes "30000", "40004" and "40000".
         */
        public String status_code;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(activity);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.message = AboutDialog.this.getContext().getString(R.string.testFeatures_checking);
            // The dialog can't be cancelled, so it stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Void... voids) {
            try {
                String app = "LorbeLix";
                String timestamp = String.valueOf(Calendar.getInstance(Locale.CHINA).getTimeInMillis());
                // The request signs app and timestamp, and the result is sent as the s parameter.
                String signature = SecurityUtil.makeSignature(new String[]{"app=" + app, "timestamp=" + timestamp},"*NONE*");
                // The "lorbelix.testingServer" system property, when set, replaces the default
                // base URL.
                String URL = System.getProperty("lorbelix.testingServer", "https://api.service.example") + "/api/getTestingFeatures?" +
                        "app=" + app +
                        "&timestamp=" + timestamp +
                        "&s=" + signature;
                HttpURLConnection conn = (HttpURLConnection) new URL(URL).openConnection();
                conn.setConnectTimeout(5000);
                conn.setUseCaches(false);
                conn.connect();
                // HttpURLConnection throws here for 4xx and 5xx replies, so those end in the catch
                // as "40000"; the "30000" branch is reached only by other non-200 codes.
                InputStream inputStream = conn.getInputStream();
                InputStreamReader reader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(reader);
                String str;
                StringBuffer buffer = new StringBuffer();
                if (conn.getResponseCode() == 200) {
                    while ((str = bufferedReader.readLine()) != null) {
                        buffer.append(str);
                    }
                    JSONObject jsonObject = new JSONObject(buffer.toString());
                    status_code = jsonObject.getString("status_code");
                    // Any other code the server returns is kept unchanged and falls through to the
                    // error toast.
                    if (status_code.equals("10000")) {
                        String s = jsonObject.getString("s");
                        String ts = jsonObject.getString("timestamp");
                        String tf = jsonObject.getString("testingFeatures");
                        String tft = jsonObject.getString("testingFeaturesDuration");
                        // The signature is recomputed over the four returned fields and compared
                        // with the server's s value.
                        String[] data = {"status_code=" + status_code, "testingFeatures=" + tf, "testingFeaturesDuration=" + tft, "timestamp=" + ts};
                        // a response is accepted only if it is at most five minutes old and carries a matching signature
                        if ((System.currentTimeMillis() - Long.valueOf(ts) <= 60000L * 5) && (SecurityUtil.makeSignature(data,"").equals(s))) {
                            testingFeature = tf;
                            testingFeatureDuration = Integer.parseInt(tft);
                        } else {
                            // A stale or mismatched reply leaves both fields untouched and is
                            // reported as an error.
                            status_code = "40004";
                        }
                    }
                } else {
                    status_code = "30000";
                }
            } catch (IOException | JSONException e) {
                Log.e("AboutDialog", "doInBackground: ", e);
                status_code = "40000";
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute((Void) o);
            // Dismissed before any toast, on every result path.
            progressDialog.dismiss();
            if (status_code.equals("10000")) {
                // A verified reply with an empty feature name gets the info toast instead of
                // unlocking.
                if (testingFeature.length() != 0) {
                    AppUtil.showToast(activity,AboutDialog.this.getContext(),getContext().getString(R.string.success),AboutDialog.this.getContext().getResources().getDrawable(R.drawable.ic_success_circle), ColorStateList.valueOf(AboutDialog.this.getContext().getResources().getColor(R.color.colorSuccess)),Toast.LENGTH_SHORT);
                    // Hides the check button and shows the unlock button, labelled with the day
                    // count, which saves the result when tapped.
                    findViewById(R.id.aboutDialog_testingFeature_check).setVisibility(View.GONE);
                    TextView textView = findViewById(R.id.aboutDialog_testingFeature);
                    textView.setText(String.format(AboutDialog.this.getContext().getString(R.string.testFeature_unlock), testingFeatureDuration));
                    textView.setVisibility(View.VISIBLE);
                } else {
                    AppUtil.showToast(activity,AboutDialog.this.getContext(),AboutDialog.this.getContext().getString(R.string.testFeatures_non),AboutDialog.this.getContext().getResources().getDrawable(R.drawable.ic_error), ColorStateList.valueOf(AboutDialog.this.getContext().getResources().getColor(R.color.colorInfo)),Toast.LENGTH_SHORT);
                }
            } else {
                // "30000" gets the fail toast; every other code, including "40000" and "40004",
                // reaches default.
                switch (status_code) {
                    default:
                        AppUtil.showToast(activity,AboutDialog.this.getContext(), AboutDialog.this.getContext().getString(R.string.error),AboutDialog.this.getContext().getResources().getDrawable(R.drawable.ic_error), ColorStateList.valueOf(AboutDialog.this.getContext().getResources().getColor(R.color.colorError)),Toast.LENGTH_SHORT);
                        break;
                    case "30000":
                        AppUtil.showToast(activity, AboutDialog.this.getContext(), AboutDialog.this.getContext().getString(R.string.fail),AboutDialog.this.getContext().getResources().getDrawable(R.drawable.ic_error), ColorStateList.valueOf(AboutDialog.this.getContext().getResources().getColor(R.color.colorInfo)),Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
