/*
 * Blurs a bitmap by shrinking it until its longer side is at most 300 px, running two passes of a
 * separable sliding-window box blur over packed ARGB ints, and scaling the result back to the
 * original size. Each pass blurs rows from pixels into result, then columns from result back into
 * pixels, so the finished values always end up in pixels. Only the red, green and blue channels
 * are averaged, and every output pixel is written fully opaque.
 */
package com.ralvetix.landelor.util;

import android.graphics.Bitmap;

/**
 * 纯 Java 模糊工具（无需额外库依赖）。
 *
 * 使用两次快速盒式模糊近似高斯核；内部将图像等比缩小到
 * 最多 300px 再计算，最后 filter=true 双线性放大回原尺寸。
 */
public final class BlurUtil {

    private BlurUtil() {}

    /**
     * 返回 src 的模糊副本，不修改原图。
     *
     * @param src 源 Bitmap
     * @param radius 模糊半径，越大越模糊
     * @return 新 Bitmap；若 src 为 null 或 radius<1 则返回 src 本身
     */
    public static Bitmap blur(Bitmap src, int radius) {
        if (src == null || radius < 1) return src;
        int w = src.getWidth(), h = src.getHeight();
        // A zero-sized bitmap is also returned as the same object, without copying.
        if (w == 0 || h == 0) return src;

        // 缩放到最大边 300px，避免大图计算过慢
        float scale = Math.min(1f, 300f / Math.max(w, h));
        // For example, 1200x600 gives scale 0.25 and 300x150, and images already within 300 px
        // keep scale 1. max(1, …) stops a thin side from reaching 0, as with 1000x2, which would
        // give 0.6 and becomes 1.
        int sw = Math.max(1, (int) (w * scale));
        int sh = Math.max(1, (int) (h * scale));
        Bitmap tiny = Bitmap.createScaledBitmap(src, sw, sh, true);

        // pixels and result act as two alternating buffers between the horizontal and vertical
        // passes.
        int[] pixels = new int[sw * sh];
        tiny.getPixels(pixels, 0, sw, 0, 0, sw, sh);
        int[] result = new int[sw * sh];

        // 两次快速盒式模糊近似高斯
        for (int iter = 0; iter < 2; iter++) {
            // 水平
            for (int y = 0; y < sh; y++) {
                int r = 0, g = 0, b = 0;
                int base = y * sw;
                // 初始窗口
                for (int i = -radius; i <= radius; i++) {
                    int c = pixels[base + clampBlur(i, 0, sw - 1)];
                    r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                }
                // Dividing by the window size 2r+1 gives the average, truncated by integer
                // division.
                result[base] = 0xff000000 | ((r / (radius * 2 + 1)) << 16)
                        | ((g / (radius * 2 + 1)) << 8) | (b / (radius * 2 + 1));
                for (int x = 1; x < sw; x++) {
                    // Slides the window right by dropping the sample at x-r-1 and adding the one
                    // at x+r. Each pixel costs constant work whatever the radius, and clamping
                    // keeps the window at exactly 2r+1 samples at the edges.
                    int out = pixels[base + clampBlur(x - radius - 1, 0, sw - 1)];
                    int in = pixels[base + clampBlur(x + radius, 0, sw - 1)];
                    r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                    g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                    b += (in & 0xff) - (out & 0xff);
                    result[base + x] = 0xff000000 | ((r / (radius * 2 + 1)) << 16)
                            | ((g / (radius * 2 + 1)) << 8) | (b / (radius * 2 + 1));
                }
            }
            // 垂直
            for (int x = 0; x < sw; x++) {
                // The vertical pass reads the row-blurred values from result and writes back into
                // pixels, so the next iteration or the final bitmap sees both directions.
                int r = 0, g = 0, b = 0;
                for (int i = -radius; i <= radius; i++) {
                    int c = result[clampBlur(i, 0, sh - 1) * sw + x];
                    r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                }
                pixels[x] = 0xff000000 | ((r / (radius * 2 + 1)) << 16)
                        | ((g / (radius * 2 + 1)) << 8) | (b / (radius * 2 + 1));
                for (int y = 1; y < sh; y++) {
                    int out = result[clampBlur(y - radius - 1, 0, sh - 1) * sw + x];
                    int in = result[clampBlur(y + radius, 0, sh - 1) * sw + x];
                    r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                    g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                    b += (in & 0xff) - (out & 0xff);
                    pixels[y * sw + x] = 0xff000000 | ((r / (radius * 2 + 1)) << 16)
                            | ((g / (radius * 2 + 1)) << 8) | (b / (radius * 2 + 1));
                }
            }
        }

        // ARGB_8888 matches the packed 0xAARRGGBB ints built above.
        Bitmap small = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        small.setPixels(pixels, 0, sw, 0, 0, sw, sh);
        // The radius applies to the shrunken image, so the visible blur grows with source size.
        // With a 1200 px source (scale 0.25), radius 5 spans about 20 original pixels each side.
        return Bitmap.createScaledBitmap(small, w, h, true);
    }

    private static int clampBlur(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
