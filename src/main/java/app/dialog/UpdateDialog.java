/*
 * Tells the user that a newer version is available, showing the current version and the one passed
 * in. The positive button opens the store page and then closes the dialog. The neutral button is
 * hidden, and the negative button only dismisses.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yl.fadr.lorbelix.R;

public class UpdateDialog extends Dialog {

    public Activity activity;
    /**
     * Shown as given; if it is null, string concatenation makes the combined label read "2.2.5 -->
     * null".
     */
    public String newVersion;

    public UpdateDialog(Activity context,String newVersion) {
        super(context);
        activity = context;
        this.newVersion = newVersion;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_dialog_update);
        ((TextView) findViewById(R.id.updateDialog_version_current)).setText("2.2.5");
        ((TextView) findViewById(R.id.updateDialog_version_new)).setText(newVersion);
        ((TextView) findViewById(R.id.updateDialog_version_display)).setText("2.2.5 --> " + newVersion);
        final TextView positiveButton = findViewById(R.id.updateDialog_positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                // The finally block closes the dialog after either store attempt, even if the web
                // fallback also throws.
                try {
                    intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                    activity.startActivity(intent);
                } finally {
                    dismiss();
                }
            }
        });
        final TextView neutralButton = findViewById(R.id.updateDialog_neutral);
        // Hidden as soon as the dialog is created, so its dismiss listener takes effect only if
        // another part of the code makes it visible.
        neutralButton.setVisibility(View.GONE);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView) findViewById(R.id.updateDialog_negative)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
