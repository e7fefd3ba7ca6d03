package app.ui.web;

import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;

import androidx.preference.PreferenceScreen;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 保存 JS 文件
 */
public class SaveJsDialogListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final PreferenceScreen screen;

    public SaveJsDialogListener(SettingsFragment settingsFragment, EditText input, PreferenceScreen screen) {
        this.input = input;
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String jsText = input.getText().toString();
        // 保存 JS 文本到文件
        File resDir, resFile;
        try {
            // The directory is a fixed path under the data directory, and it is created if
            // missing.
            resDir = new File(Environment.getDataDirectory(), "data/com.yl.fadr.lorbelix/res");
            if (!resDir.exists()) {
                resDir.mkdirs();
            }
            resFile = new File(resDir, "js.txt");
            // FileWriter replaces the previous js.txt contents on every save.
            try (FileWriter fileWriter = new FileWriter(resFile)) {
                fileWriter.append(jsText);
                fileWriter.flush();
            }
            // The summary shows the first 30 characters of a longer script, the full text if it is
            // shorter, or "None" if it is empty. A 45-character script shows characters 0–29. A
            // failed write leaves the summary as it was.
            screen.setSummary(jsText.length() > 0 ? jsText.length() > 30 ? jsText.substring(0, 30) : jsText : "None"); // 更改显示
        } catch (IOException e) {
            Log.e("Util", "loadJs: ", e);
        }
        dialog.dismiss();
    }
}
