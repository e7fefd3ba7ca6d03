/*
 * Catches uncaught exceptions process-wide, gathers the Build fields, copies the app database to a
 * timestamped file in the app's files folder, then opens the crash screen with a text report and
 * ends the process. install must be called first: it records the context, the report tag and the
 * previous handler, and creates the intent that uncaughtException later fills. The previous
 * handler is used only when no exception is passed in.
 */
package app.webutil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.yl.fadr.lorbelix.CrashActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Handle crashes, collect device info, back up the database and open the crash screen
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public Context context;

    /**
     * Filled from Build's declared fields on each crash and keyed by field name; it is a HashMap,
     * so the report lists them in no fixed order.
     */
    public Map<String,String> deviceInfo = new HashMap<>();

    public Thread.UncaughtExceptionHandler defaultHandler;

    public String reportTag;

    public static CrashHandler instance;

    /**
     * Timestamp pattern of year, month, day, hour, minute and second joined by hyphens, which
     * keeps the backup file name free of spaces and colons.
     */
    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    public String backupPath = "/data/com.example.datestamp/CrashLog/";

    public Intent crashIntent;

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        boolean collected = false;
        if(e!=null){
            // Build's static fields are read with a null receiver; a field that can't be read this
            // way, or that holds null, is logged and skipped.
            Field[] data = Build.class.getDeclaredFields();
            for(Field d : data){
                try{
                    d.setAccessible(true);
                    deviceInfo.put(d.getName(),d.get(null).toString());
                }catch (Exception ex){
                    Log.e("CrashHandler",
                            "an error occured when collect crash info",ex);
                }
            }
            collected = true;
        }

        if(!collected && defaultHandler!=null){
            defaultHandler.uncaughtException(t,e);
        }else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e1) {
                Log.e("CrashHandler", "error : ", e1);
            }
            // Without WRITE_EXTERNAL_STORAGE the backup is skipped and the crash screen still
            // opens.
            if(ContextCompat.checkSelfPermission(context,android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    backupPath = "/Datestamp/CrashAutoBackup" + "-" + dateFormat.format(new Date()) + ".db";
                    // The backup stays in the app's own files folder, which other apps can't read.
                    File filesDir = context.getFilesDir();
                    File data = Environment.getDataDirectory();
                    // For "/Datestamp/CrashAutoBackup-x.db" the split gives "", "Datestamp" and
                    // the file name; joining all but the last yields the files folder plus
                    // "/Datestamp/". mkdir creates only that last level.
                    String[] path = backupPath.split("/");
                    if (path.length > 1) {
                        String pth = filesDir.getAbsolutePath();
                        for (int i = 0; i < path.length - 1; i++) {
                            pth = pth + path[i] + "/";
                        }
                        File dir = new File(pth);
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                    }

                    if (filesDir.canWrite()) {
                        // Resolves to /data/data/com.example.datestamp/databases/Stamp.db below
                        // the data directory.
                        String currentDBPath = "data/com.example.datestamp/databases/" + "Stamp.db";
                        File currentDB = new File(data, currentDBPath);
                        // The leading slash of backupPath still resolves under the files folder.
                        File backupDB = new File(filesDir, backupPath);
                        // The empty backup file is created even if the database turns out to be
                        // missing, so a zero-length backup can remain.
                        if (!backupDB.exists()) backupDB.createNewFile();

                        if (currentDB.exists()) {
                            FileChannel src = new FileInputStream(currentDB).getChannel();
                            FileChannel dst = new FileOutputStream(backupDB).getChannel();
                            dst.transferFrom(src, 0, src.size());
                            src.close();
                            dst.close();
                            Toast.makeText(context, "Database crash auto backup succeeded!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.i("CrashHandler", "backupDatabase: can not write to sd");
                    }
                } catch (Exception ex) {
                    Log.i("CrashHandler", "backupDatabase: Backup exception");
                }
            }
            crashIntent.setAction("org.example.lorbelix.CRASH");
            // NEW_TASK is required to start an activity from a non-activity context, and
            // CLEAR_TASK with it replaces the crashed task with the crash screen alone.
            crashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            StringBuilder reasonString = new StringBuilder();
            StringBuffer reportStr = new StringBuffer();

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);

            // Prints e and then each cause in turn, each with its own full trace; e ends up null,
            // so nothing after this loop may use it.
            do{
                e.printStackTrace(pw);
                e = e.getCause();
            }while(e != null);

            pw.close();
            String result = sw.toString();
            reportStr.append(result);
            // Ten NUL characters turned into dashes give a ten-dash separator between the traces
            // and the device fields.
            reportStr.append("\n" + new String(new char[10]).replace("\0", "-") + "\n\n");
            for(Map.Entry<String, String> entry : deviceInfo.entrySet()){
                reportStr.append(entry.getKey()+"="+entry.getValue()+"\n");
            }
            reasonString.append(reportStr);
            reasonString.append("\n\n|->");
            reasonString.append(reportTag);
            // Report layout: traces, separator, key=value lines, then a |-> marker and reportTag,
            // passed to the activity under crash_report.
            crashIntent.putExtra("crash_report", reasonString.toString());
            context.startActivity(crashIntent);
            System.exit(1);
        }
    }

    /**
     * Must run before any crash reaches this handler, since uncaughtException uses context and
     * crashIntent without null checks.
     */
    public void install(Context context, String reportTag){
        this.context = context;
        this.reportTag = reportTag;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        crashIntent = new Intent(this.context, CrashActivity.class);
    }

}
