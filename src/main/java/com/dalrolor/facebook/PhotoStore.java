/*
 * Holds static photo URL lists shared across screens and writes bitmaps to external storage;
 * GooglePhotoActivity and PhotoGridAdapter both read and change selectedPhotos.
 */
package com.dalrolor.facebook;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PhotoStore {
    public static ArrayList<String> photoUrls = new ArrayList<String>();
    public static ArrayList<String> selectedUrls = new ArrayList<String>();
    public static ArrayList<String> selectedPhotos = new ArrayList<String>();

    public static void saveBitmap(Bitmap bitmap, String folder, String name) {
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        OutputStream outStream = null;

        // folder is appended straight onto the storage path string, so it needs a leading
        // separator, e.g. "/Pics".
        File file = new File(extStorageDirectory + folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        File createFile = new File(file, name);
        // A file of the same name is deleted first, so the new JPEG replaces it.
        if (createFile.exists()) {
            createFile.delete();
        }
        try {
            outStream = new FileOutputStream(createFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            // Failures are only printed and nothing is returned, so a caller cannot tell whether
            // the file was written.
            e.printStackTrace();
            try { if (outStream != null) outStream.close(); } catch (Exception ignored) { }
        }
    }

}
