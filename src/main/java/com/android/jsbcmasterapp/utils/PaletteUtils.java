package com.android.jsbcmasterapp.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Colours taken from a picture.
 */
public class PaletteUtils {

    /**
     * The dominant colour of the picture: about 64 x 64 of its pixels are sampled, grouped by
     * colour (4 bits a channel) and the average of the largest group is returned. Pixels that are
     * mostly transparent are skipped; a picture without any other gives Color.TRANSPARENT.
     */
    public static int parseColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int step = Math.max(1, Math.max(width, height) / 64);
        int[] count = new int[4096];
        long[] reds = new long[4096];
        long[] greens = new long[4096];
        long[] blues = new long[4096];
        int best = -1;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                int key = (r >> 4) << 8 | (g >> 4) << 4 | (b >> 4);
                count[key]++;
                reds[key] += r;
                greens[key] += g;
                blues[key] += b;
                if (best < 0 || count[key] > count[best]) {
                    best = key;
                }
            }
        }
        if (best < 0) {
            return Color.TRANSPARENT;
        }
        int n = count[best];
        return Color.rgb((int) (reds[best] / n), (int) (greens[best] / n), (int) (blues[best] / n));
    }
}
