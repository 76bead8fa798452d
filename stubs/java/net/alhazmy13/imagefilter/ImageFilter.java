/*
 * Stand-in for net.alhazmy13.ImageFilters:library (ImageFilter.applyFilter), a native image-filter
 * library that no registry here serves. Only the filters the photo editor names, each a small
 * pure-Java transform of the bitmap's pixels.
 */
package net.alhazmy13.imagefilter;

import android.graphics.Bitmap;

public class ImageFilter {

    public enum Filter {
        GRAY, RELIEF, AVERAGE_BLUR, OIL, NEON, PIXELATE, TV, INVERT, BLOCK, OLD, SHARPEN, LIGHT, LOMO,
        HDR, GAUSSIAN_BLUR, SOFT_GLOW, SKETCH, MOTION_BLUR, GOTHAM
    }

    /**
     * Returns a new bitmap; the source is not changed. Integer arguments: AVERAGE_BLUR and OIL
     * (radius), PIXELATE (block size), NEON (red, green, blue), LIGHT (centre x, centre y, radius),
     * MOTION_BLUR (x step, y step). Double arguments: GAUSSIAN_BLUR (sigma), SOFT_GLOW (strength).
     */
    public static Bitmap applyFilter(Bitmap src, Filter filter, Object... args) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] p = new int[w * h];
        src.getPixels(p, 0, w, 0, 0, w, h);
        int[] out;
        switch (filter) {
            case GRAY:
                out = map(p, new float[]{0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0});
                break;
            case RELIEF:
                out = convolve(p, w, h, new float[]{-1, -1, 0, -1, 0, 1, 0, 1, 1}, 128);
                break;
            case AVERAGE_BLUR:
                out = boxBlur(p, w, h, intArg(args, 0, 3));
                break;
            case OIL:
                // smooth, then reduce each channel to six levels
                out = boxBlur(p, w, h, Math.max(1, intArg(args, 0, 10) / 4));
                for (int i = 0; i < out.length; i++) {
                    int c = out[i];
                    out[i] = (c & 0xff000000) | (poster((c >> 16) & 0xff) << 16) | (poster((c >> 8) & 0xff) << 8) | poster(c & 0xff);
                }
                break;
            case NEON:
                out = new int[p.length];
                int[] edges = convolve(gray(p), w, h, new float[]{-1, -1, -1, -1, 8, -1, -1, -1, -1}, 0);
                for (int i = 0; i < out.length; i++) {
                    float e = (edges[i] & 0xff) / 255f;
                    out[i] = argb(p[i] >>> 24, e * intArg(args, 0, 255), e * intArg(args, 1, 255), e * intArg(args, 2, 255));
                }
                break;
            case PIXELATE:
                out = pixelate(p, w, h, Math.max(1, intArg(args, 0, 8)));
                break;
            case TV:
                // every third row darkened, the rest tinted green
                out = new int[p.length];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int c = p[y * w + x];
                        float f = y % 3 == 0 ? 0.5f : 1f;
                        out[y * w + x] = argb(c >>> 24, ((c >> 16) & 0xff) * f * 0.8f, (((c >> 8) & 0xff) + 30) * f, (c & 0xff) * f * 0.8f);
                    }
                }
                break;
            case INVERT:
                out = new int[p.length];
                for (int i = 0; i < p.length; i++) {
                    out[i] = p[i] ^ 0x00ffffff;
                }
                break;
            case BLOCK:
                // black or white by brightness
                out = gray(p);
                for (int i = 0; i < out.length; i++) {
                    out[i] = (out[i] & 0xff000000) | ((out[i] & 0xff) >= 128 ? 0xffffff : 0);
                }
                break;
            case OLD:
                out = map(p, new float[]{0.393f, 0.769f, 0.189f, 0, 0.349f, 0.686f, 0.168f, 0, 0.272f, 0.534f, 0.131f, 0});
                break;
            case SHARPEN:
                out = convolve(p, w, h, new float[]{0, -1, 0, -1, 5, -1, 0, -1, 0}, 0);
                break;
            case LIGHT:
                // brightens up to +150 at the centre, fading to nothing at the radius
                out = new int[p.length];
                int cx = intArg(args, 0, w / 2), cy = intArg(args, 1, h / 2), r = Math.max(1, intArg(args, 2, Math.min(w, h) / 2));
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int c = p[y * w + x];
                        double d = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
                        float add = d < r ? (float) (150 * (1 - d / r)) : 0;
                        out[y * w + x] = argb(c >>> 24, ((c >> 16) & 0xff) + add, ((c >> 8) & 0xff) + add, (c & 0xff) + add);
                    }
                }
                break;
            case LOMO:
                // stronger contrast, darker towards the corners
                out = map(p, new float[]{1.4f, 0, 0, -51, 0, 1.4f, 0, -51, 0, 0, 1.4f, -51});
                vignette(out, w, h);
                break;
            case HDR:
                // local contrast: each pixel pushed away from its neighbourhood's average
                out = boxBlur(p, w, h, 4);
                for (int i = 0; i < out.length; i++) {
                    int c = p[i], b = out[i];
                    out[i] = argb(c >>> 24, 2 * ((c >> 16) & 0xff) - ((b >> 16) & 0xff), 2 * ((c >> 8) & 0xff) - ((b >> 8) & 0xff), 2 * (c & 0xff) - (b & 0xff));
                }
                break;
            case GAUSSIAN_BLUR:
                out = gaussian(p, w, h, doubleArg(args, 0, 1.0));
                break;
            case SOFT_GLOW:
                // screen blend of the photo with a blurred copy, weighted by the strength
                out = gaussian(p, w, h, 3.0);
                double k = doubleArg(args, 0, 0.5);
                for (int i = 0; i < out.length; i++) {
                    int c = p[i], b = out[i];
                    int[] cc = {(c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff};
                    int[] bb = {(b >> 16) & 0xff, (b >> 8) & 0xff, b & 0xff};
                    float[] o = new float[3];
                    for (int j = 0; j < 3; j++) {
                        o[j] = (float) (cc[j] + k * (255 - (255 - cc[j]) * (255 - bb[j]) / 255f - cc[j]));
                    }
                    out[i] = argb(c >>> 24, o[0], o[1], o[2]);
                }
                break;
            case SKETCH:
                // pencil: grey divided by its blurred negative (colour dodge)
                int[] g = gray(p);
                int[] inv = new int[g.length];
                for (int i = 0; i < g.length; i++) {
                    inv[i] = g[i] ^ 0x00ffffff;
                }
                inv = boxBlur(inv, w, h, 3);
                out = new int[g.length];
                for (int i = 0; i < g.length; i++) {
                    int a = g[i] & 0xff, b = inv[i] & 0xff;
                    int v = b == 255 ? 255 : Math.min(255, a * 255 / (255 - b));
                    out[i] = argb(p[i] >>> 24, v, v, v);
                }
                break;
            case MOTION_BLUR:
                out = motion(p, w, h, intArg(args, 0, 5), intArg(args, 1, 0));
                break;
            case GOTHAM:
                // high contrast, little colour, a blue cast
                out = map(p, new float[]{0.9f, 0.3f, 0.1f, -60, 0.2f, 1.0f, 0.1f, -60, 0.2f, 0.3f, 1.1f, -30});
                break;
            default:
                throw new IllegalArgumentException(String.valueOf(filter));
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int intArg(Object[] args, int i, int def) {
        return args != null && args.length > i ? ((Number) args[i]).intValue() : def;
    }

    private static double doubleArg(Object[] args, int i, double def) {
        return args != null && args.length > i ? ((Number) args[i]).doubleValue() : def;
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : (v > 255 ? 255 : Math.round(v));
    }

    private static int argb(int a, float r, float g, float b) {
        return (a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int poster(int c) {
        return c / 43 * 51;
    }

    /** Colour matrix of 3 rows (r, g, b) of 4 entries: three weights and an offset. */
    private static int[] map(int[] p, float[] m) {
        int[] out = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            int c = p[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            out[i] = argb(c >>> 24, m[0] * r + m[1] * g + m[2] * b + m[3], m[4] * r + m[5] * g + m[6] * b + m[7], m[8] * r + m[9] * g + m[10] * b + m[11]);
        }
        return out;
    }

    private static int[] gray(int[] p) {
        return map(p, new float[]{0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0});
    }

    /** 3x3 kernel; edge pixels reuse their nearest neighbour. */
    private static int[] convolve(int[] p, int w, int h, float[] k, int offset) {
        int[] out = new int[p.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float r = offset, g = offset, b = offset;
                for (int j = 0; j < 9; j++) {
                    int c = p[Math.min(h - 1, Math.max(0, y + j / 3 - 1)) * w + Math.min(w - 1, Math.max(0, x + j % 3 - 1))];
                    r += k[j] * ((c >> 16) & 0xff);
                    g += k[j] * ((c >> 8) & 0xff);
                    b += k[j] * (c & 0xff);
                }
                out[y * w + x] = argb(p[y * w + x] >>> 24, r, g, b);
            }
        }
        return out;
    }

    /** Separable blur with the given 1-D weights, centred; edges clamp. */
    private static int[] separable(int[] p, int w, int h, float[] k) {
        int rad = k.length / 2;
        int[] tmp = new int[p.length];
        int[] out = new int[p.length];
        for (int pass = 0; pass < 2; pass++) {
            int[] in = pass == 0 ? p : tmp;
            int[] dst = pass == 0 ? tmp : out;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    float r = 0, g = 0, b = 0;
                    for (int j = -rad; j <= rad; j++) {
                        int c = pass == 0 ? in[y * w + Math.min(w - 1, Math.max(0, x + j))]
                                : in[Math.min(h - 1, Math.max(0, y + j)) * w + x];
                        float f = k[j + rad];
                        r += f * ((c >> 16) & 0xff);
                        g += f * ((c >> 8) & 0xff);
                        b += f * (c & 0xff);
                    }
                    dst[y * w + x] = argb(in[y * w + x] >>> 24, r, g, b);
                }
            }
        }
        return out;
    }

    private static int[] boxBlur(int[] p, int w, int h, int radius) {
        float[] k = new float[2 * radius + 1];
        java.util.Arrays.fill(k, 1f / k.length);
        return separable(p, w, h, k);
    }

    private static int[] gaussian(int[] p, int w, int h, double sigma) {
        int rad = Math.max(1, (int) Math.ceil(3 * sigma));
        float[] k = new float[2 * rad + 1];
        float sum = 0;
        for (int i = -rad; i <= rad; i++) {
            k[i + rad] = (float) Math.exp(-i * i / (2 * sigma * sigma));
            sum += k[i + rad];
        }
        for (int i = 0; i < k.length; i++) {
            k[i] /= sum;
        }
        return separable(p, w, h, k);
    }

    /** Each size x size block takes the colour of its top-left pixel. */
    private static int[] pixelate(int[] p, int w, int h, int size) {
        int[] out = new int[p.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out[y * w + x] = p[(y - y % size) * w + (x - x % size)];
            }
        }
        return out;
    }

    private static void vignette(int[] p, int w, int h) {
        double max = Math.sqrt(w * w / 4.0 + h * h / 4.0);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double d = Math.sqrt((x - w / 2.0) * (x - w / 2.0) + (y - h / 2.0) * (y - h / 2.0)) / max;
                float f = (float) (1 - 0.7 * d * d);
                int c = p[y * w + x];
                p[y * w + x] = argb(c >>> 24, ((c >> 16) & 0xff) * f, ((c >> 8) & 0xff) * f, (c & 0xff) * f);
            }
        }
    }

    /** Average of the pixels along the step (dx, dy) on both sides of each pixel. */
    private static int[] motion(int[] p, int w, int h, int dx, int dy) {
        int steps = Math.max(1, Math.max(Math.abs(dx), Math.abs(dy)));
        int[] out = new int[p.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float r = 0, g = 0, b = 0;
                for (int s = -steps; s <= steps; s++) {
                    int c = p[Math.min(h - 1, Math.max(0, y + s * dy / steps)) * w + Math.min(w - 1, Math.max(0, x + s * dx / steps))];
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                int n = 2 * steps + 1;
                out[y * w + x] = argb(p[y * w + x] >>> 24, r / n, g / n, b / n);
            }
        }
        return out;
    }
}
