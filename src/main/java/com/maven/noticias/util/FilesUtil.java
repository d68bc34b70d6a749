/*
 * Helpers for the app's private files directory: an existence check, recursive deletion, and Java
 * serialization of whole objects to and from named files. readFile and writeFile work as a pair:
 * an object written under a name comes back when that name is read, as long as it is Serializable.
 */
package com.maven.noticias.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FilesUtil {
    private static String TAG = FilesUtil.class.getSimpleName();

    public static boolean exists(Context c, String fileName) {
        File file = new File(c.getFilesDir(), fileName);
        return file.exists();
    }

    /**
     * Deletes depth-first, so each directory is emptied before its own delete, and the folder
     * passed in is kept. listFiles gives null for a non-directory or an I/O error, which ends the
     * call.
     */
    public static void removeFiles(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; ++i) {
            if (files[i].isDirectory()) {
                removeFiles(files[i]);
            }
            Log.d(TAG, "removendo: " + files[i]);
            files[i].delete();// delete file.
        }
    }

    /**
     * Any failure, such as a missing file or a stored class that no longer matches, yields null.
     * Callers therefore cannot tell a missing file from a stored null.
     */
    public static Object readFile(Context c, String fileName) {
        Object result = null;
        try {
            String dirPath = c.getFilesDir().getAbsolutePath();
            File f = new File(dirPath, fileName);
            FileInputStream fis = new FileInputStream(f);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                result = ois.readObject();
                ois.close();
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Overwrites any existing file of that name. Errors are only printed, so a failed write goes
     * unnoticed by the caller.
     */
    public static void writeFile(Context c, String fileName, Object o) {
        try {
            String dirPath = c.getFilesDir().getAbsolutePath();
            File f = new File(dirPath, fileName);
            FileOutputStream fos = new FileOutputStream(f);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(o);
                oos.flush();
                oos.close();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
