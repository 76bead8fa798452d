/*
 * Rotates a bitmap by a matrix and returns a new bitmap. Angles that are not multiples of 90 give
 * a larger bitmap that holds the rotated bounds.
 */
package photoedit.core.effects;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns a photo clockwise by the given degrees; a quarter turn swaps its width and height.
 */
public class RotateFilter {

    public Bitmap rotate(Bitmap src, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the resampling that rotations by other angles need.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
