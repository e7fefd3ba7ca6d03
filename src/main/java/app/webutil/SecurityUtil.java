/*
 * Converts text to and from an uppercase hex string of AES/CFB ciphertext, derives the AES key by
 * padding or cutting a string to 32 characters, and computes MD5 hex digests of files and of
 * joined strings. encrypt and decrypt undo each other only with the same key, since both build the
 * key through makeKey and use the same fixed IV. Failures mostly end in a logged stack trace and a
 * null result rather than an exception.
 */
package app.webutil;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utilities for checksum, encryption/decryption
 */

public class SecurityUtil {

    /**
     * This method will convert the hex-formated string into byte[] with length of one half
     * Then decrypt the byte[] with AES method specified from javax lib
     */
    public static String decrypt(String hex,String key){

        byte[] hexBytes = null;

        try
        {
            // Two hex digits make one byte and an odd final digit is ignored: 0aFf becomes 0x0a,
            // 0xff, and abc becomes 0xab alone.
            if(hex.length() < 2){
                hexBytes = new byte[0];
            }else {
                hex = hex.toLowerCase();
                int bytesNum = hex.length() / 2;
                hexBytes = new byte[bytesNum];
                for (int i = 0; i < bytesNum; i++) {
                    hexBytes[i] = (byte) (Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16) & 0xff);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A non-hex pair lands here; the null array makes the decryption below fail, so the
            // method returns null.
            hexBytes = null;
        }

        byte[] resultBytes = null;
        try
        {
            SecretKeySpec skey = SecurityUtil.makeKey(key);
            // CFB with no padding works as a stream, so plaintext and ciphertext have equal length
            // and any byte count is accepted.
            Cipher cp = Cipher.getInstance("AES/CFB/NoPadding");
            // The IV is one block of zero bytes, 16 for AES, the same as the one encrypt uses.
            IvParameterSpec iv = new IvParameterSpec(new byte[cp.getBlockSize()]);

            cp.init(Cipher.DECRYPT_MODE, skey, iv);
            resultBytes = cp.doFinal(hexBytes);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (resultBytes == null)
            return null;

        String result = null;
        try
        {
            result = new String(resultBytes, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * This method will convert the data into byte[] by using utf8, then encrypt it
     * Then compute the byte[] to hex-formated
     */
    public static String encrypt(String str,String key){

        byte[] paramBytes = null;

        try
        {
            paramBytes = str.getBytes("UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        byte[] resultBytes = null;

        try
        {
            SecretKeySpec skey = SecurityUtil.makeKey(key);
            Cipher cp = Cipher.getInstance("AES/CFB/NoPadding");
            IvParameterSpec iv = new IvParameterSpec(new byte[cp.getBlockSize()]);

            cp.init(Cipher.ENCRYPT_MODE, skey, iv);
            resultBytes = cp.doFinal(paramBytes);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Each byte becomes two hex digits, with a leading 0 for values below 16, so 0x0a gives 0A
        // after uppercasing; decrypt lowercases first, so either case decodes.
        StringBuilder hexstr = new StringBuilder(resultBytes.length * 2);

        String sTmp;

        for (byte b : resultBytes)
        {
            sTmp = Integer.toHexString(b & 0xff);

            if (sTmp.length() == 1)
                hexstr.append("0");

            hexstr.append(sTmp);
        }

        return hexstr.toString().toUpperCase();

    }

    /**
     * Right-pads the key with '0' or truncates it to 32 characters: abc becomes abc followed by 29
     * zeros. With single-byte UTF-8 characters that is 32 bytes, an AES-256 key; other characters
     * change the byte length and the cipher init then fails.
     */
    public static SecretKeySpec makeKey(String key){
        byte[] skey = null;

        if (key == null)
            key = "";

        StringBuilder keystr = new StringBuilder(32);
        keystr.append(key);

        while (keystr.length() < 32){
            keystr.append("0");
        }

        if(keystr.length() > 32){
            keystr.setLength(32);
        }

        try
        {
            skey = keystr.toString().getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return new SecretKeySpec(skey, "AES");

    }


    /**
     * Get md5 value of any file, including the zip files
     *
     * @param file The file to be calculate
     * @return The String of the result
     */
    public static String fileMd5(File file) {
        MessageDigest digest;
        InputStream inputStream = null;
        byte[] buffer = new byte[8192];
        int read;

        String errMSg = "Exception while getting digest";
        try {
            digest = MessageDigest.getInstance("MD5");
            errMSg = "Exception while getting FileInputStream";
            inputStream = new FileInputStream(file);
            // Reads in 8 KB chunks until read returns -1, so the digest covers the whole file.
            while ((read = inputStream.read(buffer)) > 0)
                digest.update(buffer, 0, read);
            byte[] md5sum = digest.digest();

            BigInteger bigInteger = new BigInteger(1, md5sum);// Convert the result to hex-formated

            // BigInteger drops leading zero digits, so the hex is left-padded to 32: a digest
            // starting 0x00 0x3f yields 30 digits and gets two zeros back.
            return String.format("%32s", bigInteger.toString(16)).replace(' ', '0'); // Padding '0' to 32 digits
        } catch (NoSuchAlgorithmException e) {
            Log.e("SUtil", errMSg, e);
        } catch (FileNotFoundException e) {
            Log.e("SUtil", errMSg, e);
        } catch (IOException e) {
            // Read errors are thrown as unchecked exceptions, while a missing file or algorithm
            // returns null.
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("SUtil", "Exception on closing MD5 input stream", e);
                }
            }
        }
        return null;
    }

    /**
     * Returns did unchanged for a null or empty array. Otherwise it joins the non-null entries,
     * each followed by +, so {a, null, b} gives a+b+, hashes that with MD5, appends DeviceId= and
     * did to the unpadded hex, hashes again and returns that hex with adjusted letter case.
     */
    public static String makeSignature(String[] strArr,String did){
        String hex;
        try {
            if(strArr == null || strArr.length <= 0) return did;
            StringBuilder stringBuilder = new StringBuilder(strArr.length);
            for(int i = 0; i < strArr.length; i++) {
                if (strArr[i] != null) {
                    stringBuilder.append(strArr[i]);
                    stringBuilder.append("+");
                }
            }
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(stringBuilder.toString().getBytes());
            byte[] md5sum = messageDigest.digest();
            BigInteger bigInteger = new BigInteger(1, md5sum);
            hex = bigInteger.toString(16);
            hex = hex + "DeviceId=" + did;
            messageDigest.reset();
            messageDigest.update(hex.getBytes());
            md5sum = messageDigest.digest();
            bigInteger = new BigInteger(1, md5sum);
            hex = bigInteger.toString(16);

            // toString(16) yields lowercase, so only the characters at index 4 and 11 can change,
            // becoming uppercase when they are letters a to f; the lowercasing steps leave the
            // others as they were.
            hex = hex.substring(0,4) + hex.substring(4,5).toUpperCase() + hex.substring(5,7).toLowerCase() +
                    hex.substring(7,10) + hex.substring(10,11).toLowerCase() + hex.substring(11,12).toUpperCase()
                    + hex.substring(12);

        } catch (NoSuchAlgorithmException e) {
            Log.e("SUtil", "getSignature: ", e);
            return did;
        }
        return hex;
    }

}
