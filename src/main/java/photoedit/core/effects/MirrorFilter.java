/*
 * Flips a bitmap horizontally with a -1 x-scale and returns a new bitmap of the same size.
 */
package photoedit.core.effects;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Flips a photo left to right.
 */
public class MirrorFilter {

    public static Bitmap mirror(Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        // Filtering is off because a flip maps each pixel onto exactly one other pixel.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
    }
}
