/*
 * File helpers that find or create a folder under the app's storage, name photos by the current
 * time, write bytes to a path, and read a file as Base64 text. The write and read methods catch
 * every exception, print it, and report failure through their return value instead of throwing.
 */
package com.quarador.bjjt.util;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /**
     * The folder name under the app's storage, created when missing; "" when it can't be had.
     */
    public static String getDir(String name, Context context) {
        // Uses internal storage when external storage is not available.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return dir.getAbsolutePath();
    }

    public static String dateformaterfilename() {
        // Seventeen digits running from the year down to the millisecond, followed by .jpg; two
        // calls within the same millisecond give the same name.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date()) + ".jpg";
    }

    public static boolean writeFile(byte[] data, String path, boolean append) {
        FileOutputStream fos = null;
        try {
            // With append true the bytes are added to the end of an existing file; with false the
            // file is emptied first.
            fos = new FileOutputStream(path, append);
            fos.write(data);
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The file's bytes as Base64 text, on one line when noWrap; null when it can't be read.
     */
    public static String File2byte(File file, boolean noWrap) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // The buffer is sized from the file's length at the moment it is opened.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int len;
            // read may return fewer bytes than asked for, so the loop runs until the buffer is
            // full or the stream ends.
            while (off < data.length && (len = fis.read(data, off, data.length - off)) != -1) {
                off += len;
            }
            // Only the off bytes that were actually read are encoded, so a file that shrank in the
            // meantime gives no trailing zeros.
            return Base64.encodeToString(data, 0, off, noWrap ? Base64.NO_WRAP : Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
