/*
 * Ties the LorbeLix preferences file to a device id: saveSignature stores the file's MD5,
 * encrypted with the id, in res/.txt under the app data folder, and verifySignature decrypts that
 * value and compares it with a fresh MD5. A mismatch or a read failure calls resetSettings, which
 * replaces the id, clears four keys and saves a new signature.
 */
package app.webutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.yl.fadr.lorbelix.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * Save/Verify/Reset file signatures
 */

public class SignatureStore {

    public static boolean verifySignature(Context context, String deviceID){
        try{
            File path = new File(context.getApplicationInfo().dataDir);
            File dir = new File(path,"res/");
            File file =  new File(dir,".txt");
            File settingsPath = new File(path, "shared_prefs/LorbeLix.xml");
            // The whole file is read as the hex text that encrypt produced; a missing file raises
            // an IOException and so leads to a reset.
            byte[] in = new byte[(int)file.length()];
            FileInputStream fis = new FileInputStream(file);
            fis.read(in);
            fis.close();
            String fileSign = SecurityUtil.decrypt(new String(in,"UTF-8"),deviceID);
            String settingsSign = SecurityUtil.fileMd5(settingsPath);
            boolean result = fileSign.equals(settingsSign);
            if(!result) resetSettings(context);
            return result;
        } catch (IOException e) {
            Log.e("FileUtil", "saveWS: ", e);
            resetSettings(context);
            return false;
        }
    }

    public static void resetSettings(Context context){
        SharedPreferences preferences = context.getSharedPreferences("LorbeLix",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Toast.makeText(context, R.string.reseted, Toast.LENGTH_SHORT).show();
        // A random UUID without hyphens, 32 hex characters, becomes the new device id.
        String newDid = UUID.randomUUID().toString().replace("-","");
        editor.putString("di",newDid);
        // Putting null for a key removes it from the preferences.
        editor.putString("accept",null);
        editor.putString("pick",null);
        editor.putString("idea",null);
        editor.putString("decide",null);
        editor.apply();
        // commit writes the file synchronously, so the MD5 taken in saveSignature covers the reset
        // values.
        editor.commit();
        saveSignature(context,newDid);
    }

    public static void saveSignature(Context context, String deviceId){
        try{
            File path = new File(context.getApplicationInfo().dataDir);
            File dir = new File(path,"res/");
            if(!dir.exists())dir.mkdirs();
            File file = new File(dir,".txt");
            if(!file.exists()) file.createNewFile();
            File settingsPath = new File(path, "shared_prefs/LorbeLix.xml");

            // Opened without append, so each save replaces the previous signature.
            FileWriter fileWriter = new FileWriter(file,false);
            fileWriter.write(SecurityUtil.encrypt(SecurityUtil.fileMd5(settingsPath),deviceId));
            fileWriter.flush();
            fileWriter.close();
            Log.i("FileUtil", "saveWS: SAVED");
        } catch (IOException e) {
            Log.e("FileUtil", "saveWS: ", e);
        }
    }

}
