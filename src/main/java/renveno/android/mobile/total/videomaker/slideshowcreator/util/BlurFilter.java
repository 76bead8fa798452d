/*
 * Blurs a bitmap in two passes: each row first, then each column. Each pass uses a sliding sum, so
 * the cost per pixel is the same for any radius. blur scales a copy of the source, then runs
 * boxBlur over rows and over columns and writes the pixels back into that copy.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.util;

import android.graphics.Bitmap;

/**
 * Box blur on the pixels: the source is scaled by scale, then each pixel becomes the mean of the
 * 2 * radius + 1 pixels around it, first along the rows and then along the columns. The source
 * is left unchanged.
 */
public class BlurFilter {

    public static Bitmap blur(Bitmap source, float scale, int radius) {
        // The size never falls below 1 px. A scale of 0.25 on 1000 x 600 gives 250 x 150.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        // The copy is mutable so that setPixels can write into it.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns just the scaled copy.
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        int[] rows = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The row pass reads pixels into rows. The column pass reads rows back into pixels, so the
        // final result ends up in pixels.
        boxBlur(pixels, rows, width, height, 1, width, radius);
        // Columns run down the array in steps of width, and their starts lie 1 apart.
        boxBlur(rows, pixels, height, width, width, 1, radius);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Blurs lines of count pixels lying step apart in the array; the lines start lineStep apart.
     * Pixels past either end repeat the end pixel.
     */
    private static void boxBlur(int[] in, int[] out, int count, int lines, int step, int lineStep, int radius) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                // The starting window is filled with clamped indexes, so pixels before the start
                // repeat the first pixel.
                int c = in[start + Math.min(Math.max(i, 0), count - 1) * step];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < count; i++) {
                // Integer division rounds down. With radius 1, the row 0, 30, 60 gives 10, 30 and
                // 50.
                out[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                // After each output, the pixel entering the window is added and the one leaving is
                // dropped. Both indexes are clamped to the line's ends.
                int add = in[start + Math.min(i + radius + 1, count - 1) * step];
                int drop = in[start + Math.max(i - radius, 0) * step];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }
}
