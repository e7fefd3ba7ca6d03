/*
 * Shows the log dialog with a version label, a store link and a library link. The positive button
 * sets the "Log Opened" flag in the "settings" preferences and calls SignatureStore before and
 * after writing it. The negative button closes the dialog without writing anything.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.webutil.SignatureStore;

import com.yl.fadr.lorbelix.R;

public class LogDialog extends Dialog {

    /**
     * The activity that supplies strings and preferences and starts the store and library intents.
     */
    public Activity activity;

    public LogDialog(Activity context) {
        super(context);
        activity = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_dialog_log);
        ((TextView) findViewById(R.id.logDialog_version)).setText(activity.getString(R.string.version) + " 2.2.5");
        ((TextView) findViewById(R.id.logDialog_rate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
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
        ((TextView) findViewById(R.id.logDialog_etv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://code.example/dev/ExtendableTabView"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                activity.startActivity(intent);
            }
        });
        ((TextView) findViewById(R.id.logDialog_positive)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two separate files: "settings" holds the flag, and "LorbeLix" supplies the "di"
                // value passed to SignatureStore.
                SharedPreferences sp = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
                SharedPreferences signatures = activity.getSharedPreferences("LorbeLix", Context.MODE_PRIVATE);
                // Both SignatureStore calls use the "di" value stored in "LorbeLix", or "*NONE*" when
                // it is absent. The first call runs before the flag is written and the second after it.
                SignatureStore.verifySignature(getContext(),signatures.getString("di","*NONE*"));
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("Log Opened", true);
                editor.apply();
                // commit writes to disk synchronously, so the flag is stored before saveSignature
                // runs and the dialog closes.
                editor.commit();
                SignatureStore.saveSignature(getContext(),signatures.getString("di","*NONE*"));
                dismiss();
            }
        });
        ((TextView) findViewById(R.id.logDialog_negative)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves "Log Opened" unchanged, so no preference is written on this path.
                dismiss();
            }
        });
    }
}
