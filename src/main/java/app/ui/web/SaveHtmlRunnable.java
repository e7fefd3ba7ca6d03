/*
 * Writes the page HTML that the fragment's JS bridge holds to a file in the external storage
 * Download folder. The file is named from the save_name field followed by the save_name_suffix
 * text. It shows a success or error toast, collapses an expanded tab view only on success, and
 * hides the progress bar on every path through the try. Views and toasts are touched directly with
 * no posting, so the task has to run on the main thread.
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

/**
 * <h2>网页保存成 HTML 文件任务</h2>
 * <p>
 * 将网页源代码保存到 Download 目录下的文件中。
 */

public class SaveHtmlRunnable implements Runnable {
    public final WebFragment webFragment;

    public SaveHtmlRunnable(WebFragment webFragment) {
        this.webFragment = webFragment;
    }

    @Override
    public void run() {
        // The HTML is read from the JS bridge, where the page hands it through JsInterface.setHtml,
        // so the page must have answered before this task runs.
        String html = webFragment.jsBridge.html;
        try {
            // 获取外部存储目录
            File storage = Environment.getExternalStorageDirectory();
            // 设置 HTML 文件目录
            File htmlFolder = new File(storage.getPath(), "Download/");
            // 如果HTML文件目录不存在，那就新建一个
            if (!htmlFolder.exists()) {
                htmlFolder.mkdirs();
            }
            EditText saveName = webFragment.rootView.findViewById(R.id.save_name);
            TextView saveSuffix = webFragment.rootView.findViewById(R.id.save_name_suffix);
            // The characters \ / : * ? " < > | are removed from the typed name before the suffix
            // is added. For example, "a/b?c" with ".html" gives "abc.html".
            File htmlFile = new File(htmlFolder, saveName.getText().toString().replaceAll("[\\\\/:*?\"<>|]", "") + saveSuffix.getText().toString());
            if (!htmlFile.exists()) {
                htmlFile.delete();
            }
            // FileWriter truncates an existing file of the same name. Try-with-resources closes
            // the writer even when the append throws, and that IOException reaches the catch
            // below.
            try (FileWriter writer = new FileWriter(htmlFile)) {
                writer.append(html);
                writer.flush();
            }
            webFragment.showToast(webFragment.getResources().getText(R.string.success).toString(),
                    webFragment.getResources().getDrawable(R.drawable.ic_success_circle),
                    ColorStateList.valueOf(webFragment.getResources().getColor(R.color.colorSuccess)),
                    Toast.LENGTH_SHORT);
            // The tab view collapses only after a successful write, so after an error it stays
            // open and the name can be corrected.
            if (webFragment.tabView.expanded) {
                webFragment.tabView.collapse();
            }
        } catch (IOException e) {
            Log.e("WebFragment", "saveHtml: ", e);
            webFragment.showToast(webFragment.getResources().getText(R.string.error).toString(),
                    webFragment.getResources().getDrawable(R.drawable.ic_error),
                    ColorStateList.valueOf(webFragment.getResources().getColor(R.color.colorError)),
                    Toast.LENGTH_SHORT);
        } finally {
            // The bar is hidden here in finally, after either toast, so it disappears whether the
            // write succeeded or failed.
            webFragment.progressBar.setVisibility(View.GONE);
        }
    }

}
