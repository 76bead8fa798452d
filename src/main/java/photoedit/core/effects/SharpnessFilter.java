/*
 * Reads all pixels into one array and writes the sharpened result into a second. Every pixel is
 * therefore computed from unsharpened neighbours, whatever the scan order. The red, green and blue
 * channels each gain level / 20 times their edge value and are clamped. Alpha is copied, and the
 * result is a new ARGB_8888 bitmap.
 */
package photoedit.core.effects;

import android.graphics.Bitmap;

/**
 * Sharpens with the 3x3 Laplacian: each channel gains (4 * centre - its four neighbours) times
 * level / 20. Edge pixels reuse their nearest neighbour, and level 0 leaves the photo as it is.
 */
public class SharpnessFilter {

    public Bitmap apply(Bitmap src, int level) {
        float amount = level / 20.0f;
        int width = src.getWidth();
        int height = src.getHeight();
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        src.getPixels(in, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = in[y * width + x];
                // The row and column indexes are clamped. On the top row n is the pixel itself, so
                // a missing neighbour adds nothing to the edge value.
                int n = in[Math.max(y - 1, 0) * width + x];
                int s = in[Math.min(y + 1, height - 1) * width + x];
                int w = in[y * width + Math.max(x - 1, 0)];
                int e = in[y * width + Math.min(x + 1, width - 1)];
                int result = c & 0xff000000;
                // Shifts 0, 8 and 16 cover blue, green and red. Alpha stays as copied into result.
                for (int shift = 0; shift <= 16; shift += 8) {
                    int centre = (c >> shift) & 0xff;
                    int edge = 4 * centre - ((n >> shift) & 0xff) - ((s >> shift) & 0xff)
                            - ((w >> shift) & 0xff) - ((e >> shift) & 0xff);
                    // Centre 100, all four neighbours 80 and level 10 give amount 0.5 and edge 80,
                    // so the channel becomes 140. A flat area has edge 0 and does not change.
                    result |= BrightnessFilter.clamp(Math.round(centre + amount * edge)) << shift;
                }
                out[y * width + x] = result;
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }
}
