package lorriren.xeditor.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Luminance statistics of a bitmap, read on the CPU.
 */
public final class CDFLibrary {

    private CDFLibrary() {
    }

    /**
     * Fills max[0] and min[0] with the largest and smallest luminance of the bitmap, on the 0..255
     * scale (Y = 0.299 R + 0.587 G + 0.114 B, rounded). Alpha is ignored. The bitmap is read one
     * row at a time so a large photo needs no second copy of its pixels.
     */
    public static void GetImageMaxMinLum(Bitmap bitmap, int[] max, int[] min) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int maxLum = 0;
        // The counters start at opposite ends so the first pixel sets both. A bitmap with no
        // pixels leaves max at 0 and min at 255.
        int minLum = 255;
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int pixel = row[x];
                // The weights are in thousandths, and adding 500 rounds the result. White gives
                // (299 + 587 + 114) * 255 + 500 = 255500, and 255500 / 1000 = 255, so lum never
                // exceeds 255.
                int lum = (299 * Color.red(pixel) + 587 * Color.green(pixel)
                        + 114 * Color.blue(pixel) + 500) / 1000;
                if (lum > maxLum) {
                    maxLum = lum;
                }
                if (lum < minLum) {
                    minLum = lum;
                }
            }
        }
        // Only index 0 is written; both arrays need at least one element.
        max[0] = maxLum;
        min[0] = minLum;
    }
}
