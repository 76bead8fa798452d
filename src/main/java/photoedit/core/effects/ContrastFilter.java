/*
 * Works through a copy of the pixels, stretching each colour channel around 128 and clamping it,
 * and returns a new ARGB_8888 bitmap. Alpha is copied and the source is left unchanged.
 */
package photoedit.core.effects;

import android.graphics.Bitmap;

/**
 * Spreads every colour channel away from the middle grey 128 by the factor 1 + level / 25, so
 * level 25 doubles the contrast and level 0 leaves the photo as it is.
 */
public class ContrastFilter {

    public Bitmap apply(Bitmap src, int level) {
        // Level -25 gives factor 0, which turns every channel into 128 grey. Levels below that
        // give a negative factor, which reverses light and dark around grey.
        float factor = 1.0f + level / 25.0f;
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000)
                    | (stretch((p >> 16) & 0xff, factor) << 16)
                    | (stretch((p >> 8) & 0xff, factor) << 8)
                    | stretch(p & 0xff, factor);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int stretch(int c, float factor) {
        // At factor 2, channel 200 gives 72 * 2 + 128 = 272, clamped to 255, and channel 100 gives
        // -56 + 128 = 72.
        return BrightnessFilter.clamp(Math.round((c - 128) * factor + 128));
    }
}
