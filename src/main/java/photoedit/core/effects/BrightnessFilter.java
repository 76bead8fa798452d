/*
 * Makes a new ARGB_8888 bitmap from the source's pixels, adding level to each colour channel and
 * clamping the result. The source bitmap is left unchanged.
 */
package photoedit.core.effects;

import android.graphics.Bitmap;

/**
 * Adds the level to every colour channel, so a positive level brightens and a negative one
 * darkens. Channels are clamped to 0..255 and alpha is kept.
 */
public class BrightnessFilter {

    public Bitmap apply(Bitmap src, int level) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // The source alpha is copied, and each channel is clamped on its own. For example, r
            // 200, g 100, b 10 at level 80 become 255, 180 and 90. At level -20, b 10 becomes 0.
            pixels[i] = (p & 0xff000000)
                    | (clamp(((p >> 16) & 0xff) + level) << 16)
                    | (clamp(((p >> 8) & 0xff) + level) << 8)
                    | clamp((p & 0xff) + level);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Package-private so the other filters here share the same 0..255 clamp.
     */
    static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
