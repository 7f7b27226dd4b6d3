package com.ss.android.bling.editor.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.ss.android.bling.editor.action.CropAction;

import solid.util.BitmapUtils;

/**
 * Function: 裁剪图片
 */
public class CropUtils {

    /**
     * @param bitmap           原始bitmap
     * @param raw              裁剪参数
     * @param withRecycleOrign 是否清除原始bitmap
     * @throws Exception
     */
    public static Bitmap cropImage(final Bitmap bitmap, final CropAction raw, final boolean withRecycleOrign) throws Exception {
        // 容错
        if (bitmap == null || raw == null
                || raw.imageRect == null || raw.cropRect == null) {
            return bitmap;
        }

        Bitmap croppedBitmap = bitmap;
        Matrix matrix = new Matrix();

        // 先旋转
        if (raw.angle != 0) {
            matrix.reset();
            // Rotates about the centre in integer pixels; a 101x51 bitmap pivots at (50, 25).
            matrix.setRotate(raw.angle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            croppedBitmap = Bitmap.createBitmap(
                    croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, true);

            // createBitmap may return the source itself, so recycle only when a new bitmap was
            // made.
            if (withRecycleOrign && bitmap != croppedBitmap) {
                BitmapUtils.safeRecycle(bitmap);
            }
        }

        // 裁剪
        int left = (int) ((raw.cropRect.left - raw.imageRect.left) / raw.scale);
        // Crop rect is in view coordinates; subtract the image origin and divide by scale to get
        // bitmap pixels. With scale 0.5, an offset of 40 becomes 80.
        int top = (int) ((raw.cropRect.top - raw.imageRect.top) / raw.scale);
        int width = (int) (raw.cropRect.width() / raw.scale);
        int height = (int) (raw.cropRect.height() / raw.scale);

        Rect rect = new Rect(left, top, left + width, top + height);

        // Clips the rect to the bitmap; if it lies fully outside, the rotated bitmap is returned
        // uncropped.
        if (rect.intersect(0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight())) {
            croppedBitmap = Bitmap.createBitmap(croppedBitmap, rect.left, rect.top, rect.width(), rect.height());
        }
        // Without a turn the original is freed only here, once the cut has made a new bitmap.
        if (withRecycleOrign && bitmap != croppedBitmap) {
            BitmapUtils.safeRecycle(bitmap);
        }

        return croppedBitmap;
    }
}
