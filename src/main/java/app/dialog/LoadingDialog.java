package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.yl.fadr.lorbelix.R;

/**
 * Shows message beside a progress indicator while a task waits. Set message before show().
 */
public class LoadingDialog extends Dialog {

    public String message;

    public LoadingDialog(Activity context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_dialog_loading);
        ((TextView) findViewById(R.id.loadingDialog_message)).setText(message);
    }
}
