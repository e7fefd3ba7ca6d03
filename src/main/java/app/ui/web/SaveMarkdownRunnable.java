/*
 * Converts the page at the fragment's url to Markdown with MarkdownConverter.convertUrl and writes
 * it to the external storage Download folder. The file name is the save_name text, stripped of the
 * characters \ / : * ? " < > |, followed by save_name_suffix. Conversion and writing happen on the
 * thread that runs the task, and each view update and toast is posted to the UI thread through
 * hostActivity. On success the tab view collapses and a success toast shows. An IOException from
 * either step shows an error toast instead, and both paths hide the progress bar.
 */
package app.ui.web;

import android.content.res.ColorStateList;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yl.fadr.lorbelix.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.markdown.MarkdownConverter;

/**
 * <h2>网页保存成 Markdown 文件任务</h2>
 * <p>
 * 将传入的网页链接转换成相应的 Markdown 文本并保存。
 */
public class SaveMarkdownRunnable implements Runnable {
    public final WebFragment webFragment;

    public SaveMarkdownRunnable(WebFragment webFragment) {
        this.webFragment = webFragment;
    }

    @Override
    public void run() {
        try {
            // Conversion comes before any file is opened, so if convertUrl throws, nothing is
            // written to disk.
            String mdStr = MarkdownConverter.convertUrl(webFragment.url);
            File storage = Environment.getExternalStorageDirectory();
            File mdFolder = new File(storage.getPath(), "Download/");
            if (!mdFolder.exists()) {
                mdFolder.mkdirs();
            }
            EditText saveName = webFragment.rootView.findViewById(R.id.save_name);
            TextView saveSuffix = webFragment.rootView.findViewById(R.id.save_name_suffix);
            // The cleaning works as in the HTML save. For example, "my:page" with ".md" becomes
            // "mypage.md".
            File mdFile = new File(mdFolder, saveName.getText().toString().replaceAll("[\\\\/:*?\"<>|]", "") + saveSuffix.getText().toString());
            if (!mdFile.exists()) {
                mdFile.delete();
            }
            // FileWriter replaces an existing file with this name, and the writer is closed before
            // the UI is told about the result.
            try (FileWriter writer = new FileWriter(mdFile)) {
                writer.append(mdStr);
                writer.flush();
            }
            // runOnUiThread lets the views be changed even when run() executes off the main
            // thread.
            webFragment.hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webFragment.tabView.expanded) {
                        webFragment.tabView.collapse(); // 自动关闭边框
                    }
                    webFragment.progressBar.setVisibility(View.GONE);
                    webFragment.showToast(webFragment.getResources().getText(R.string.success).toString(),
                            webFragment.getResources().getDrawable(R.drawable.ic_success_circle),
                            ColorStateList.valueOf(webFragment.getResources().getColor(R.color.colorSuccess)),
                            Toast.LENGTH_SHORT);
                }
            });
        } catch (IOException e) {
            Log.e("WebFragment", "saveMd: ", e);
            // The error path only hides the bar and shows the toast, so the tab view stays as it
            // was.
            webFragment.hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webFragment.progressBar.setVisibility(View.GONE);
                    webFragment.showToast(webFragment.getResources().getText(R.string.error).toString(),
                            webFragment.getResources().getDrawable(R.drawable.ic_error),
                            ColorStateList.valueOf(webFragment.getResources().getColor(R.color.colorError)),
                            Toast.LENGTH_SHORT);
                }
            });
        }
    }

}
