/*
 * Small helpers for app storage and UI: recursive deletion and size of folders, reading a script
 * file saved by the user, and showing a centred custom toast. The methods share no state;
 * clearCache is built on deleteRecursive.
 */
package app.webutil;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yl.fadr.lorbelix.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Utilities for app cache, toasts
 */

public class AppUtil {
    /**
     * Delete cache files;
     * Cache Path: /data/data/app_package_name/cache
     */
    public static boolean clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            // Deletes the cache directory itself as well as its contents; any failure or exception
            // yields false.
            return deleteRecursive(dir);
        } catch (Exception e) {
            Log.e("Util", "clearCache: ", e);
        }
        return false;
    }

    /**
     * Depth-first: children are removed before their parent, because a directory can only be
     * deleted once it is empty. The first failure stops the walk and leaves the rest in place. A
     * null or non-existent path returns false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!success) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        } else {
            return false;
        }
    }

    /**
     * Sums the lengths of all files below directory; folders add nothing themselves. Expects an
     * existing, listable directory, since the result of listFiles is iterated directly.
     */
    public static long dirSize(File directory) {

        long length = 0;
        for (File file : directory.listFiles()) {

            if (file != null && file.isDirectory())
                length += dirSize(file);

            else if (file != null && file.isFile())
                length += file.length();

        }
        return length;
    }

    /**
     * Reads js.txt from data/com.yl.fadr.lorbelix/res, where SaveJsDialogListener writes it.
     * Returns "" when js.txt is absent. Every line gets a trailing "\n". On a read error, the text
     * read so far is returned. The res directory is created as a side effect.
     */
    public static String loadJs() {
        StringBuilder result = new StringBuilder();

        try {
            // getDataDirectory is /data, so the folder resolves to
            // /data/data/com.yl.fadr.lorbelix/res.
            File path = Environment.getDataDirectory();
            File dir = new File(path,"data/com.yl.fadr.lorbelix/res");
            if(!dir.exists())dir.mkdirs();
            File file =  new File(dir,"js.txt");
            if(!file.exists()){
                return "";
            }
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String str;
            while ((str = reader.readLine()) != null){
                result.append(str).append("\n");
            }
            reader.close();
        } catch (IOException e) {
            Log.e("Util", "loadJS: ", e);
        }
        return result.toString();
    }

    /**
     * Builds the toast from layout_toast: a null icon hides the image, otherwise the icon is shown
     * tinted with color. duration is Toast.LENGTH_SHORT, Toast.LENGTH_LONG, or any other value,
     * which is taken as milliseconds.
     */
    public static void showToast(Activity activity,
                                 Context applicationContext,
                                 String message,
                                 Drawable icon,
                                 ColorStateList color,
                                 int duration) {
        View toastView = activity.getLayoutInflater().inflate(R.layout.layout_toast, null);
        if (icon == null)
            toastView.findViewById(R.id.toast_iv).setVisibility(View.GONE);
        else {
            ((ImageView) toastView.findViewById(R.id.toast_iv)).setImageDrawable(icon);
            ((ImageView) toastView.findViewById(R.id.toast_iv)).setImageTintList(color);
        }
        ((TextView) toastView.findViewById(R.id.toast_tv)).setText(message);

        // Create custom toast
        Toast toast = new Toast(applicationContext);
        toast.setView(toastView);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // For a custom value such as 1500, a Handler on the calling thread's looper cancels the
        // toast 1500 ms later, so this must run on a thread with a looper, normally the UI thread.
        if (duration != Toast.LENGTH_LONG && duration != Toast.LENGTH_SHORT) {
            // If the 'toast.setDuration()' set the time of duration to any unusual time
            // this will stop toast at that time
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, duration);
        }
    }

}
