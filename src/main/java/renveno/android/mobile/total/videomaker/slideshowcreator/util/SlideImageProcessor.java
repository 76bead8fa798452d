/*
 * Helpers for the slideshow's cover images. Scaling and overlaying go to DynamicGridViewActivity's
 * static methods, and saveImages writes the result as a PNG under the storage root.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.util;

import android.graphics.Bitmap;
import android.os.Environment;

import renveno.android.mobile.total.videomaker.slideshowcreator.ui.DynamicGridViewActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Cover images for the slideshow: scaled to the screen and laid over the background by the grid
 * screen's own resizeImage and overlayFiles, then saved as PNG.
 */
public class SlideImageProcessor {

    public static String scaleImagePath(String path, int height, int width) {
        return DynamicGridViewActivity.resizeImage(path, height, width);
    }

    public static Bitmap overlayImage(String bgPath, String fgPath) {
        return DynamicGridViewActivity.overlayFiles(bgPath, fgPath);
    }

    /** Saves bitmap as folder/String.format(nameFormat, index) under the storage root. */
    public static void saveImages(Bitmap bitmap, int index, String folder, String nameFormat) {
        // The folder is appended directly to the storage root, so it must begin with a separator.
        // For example, "/Slides" with "img%d.png" and index 3 gives <root>/Slides/img3.png.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, String.format(nameFormat, index)));
            // PNG is lossless, so the quality value 80 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            // Failures are printed and not passed on, so the caller gets no sign that nothing was
            // saved.
            e.printStackTrace();
        }
    }
}
