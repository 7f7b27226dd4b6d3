/*
 * Turns a crop made on screen into a bitmap. It first rotates the whole bitmap about its centre by
 * the action's angle, then maps the crop rectangle from view coordinates back to bitmap pixels and
 * cuts that region out. When asked, it recycles the input once a different bitmap has replaced it,
 * and it returns invalid input unchanged.
 */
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
     * @param action           裁剪参数
     * @param recycleOriginal  是否清除原始bitmap
     * @throws Exception
     */
    public static Bitmap cropImage(final Bitmap bitmap, final CropAction action, final boolean recycleOriginal) throws Exception {
        // 容错
        if (bitmap == null || action == null
                || action.imageRect == null || action.cropRect == null) {
            return bitmap;
        }

        Bitmap croppedBitmap = bitmap;
        Matrix matrix = new Matrix();

        // 先旋转
        if (action.angle != 0) {
            matrix.reset();
            matrix.setRotate(action.angle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            croppedBitmap = Bitmap.createBitmap(
                    croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, true);

            if (recycleOriginal && bitmap != croppedBitmap) {
                BitmapUtils.safeRecycle(bitmap);
            }
        }

        // 裁剪
        int left = (int) ((action.cropRect.left - action.imageRect.left) / action.scale);
        int top = (int) ((action.cropRect.top - action.imageRect.top) / action.scale);
        // The offsets from the displayed image origin and the sizes are divided by the display
        // scale, and the casts truncate. For example, cropRect.left 150, imageRect.left 50 and
        // scale 2 give left 50, and a crop 400 wide gives width 200.
        int width = (int) (action.cropRect.width() / action.scale);
        int height = (int) (action.cropRect.height() / action.scale);

        Rect rect = new Rect(left, top, left + width, top + height);

        // intersect clips the rectangle to the bitmap bounds in place. If they don't overlap, no
        // cut is made and the current bitmap is returned.
        if (rect.intersect(0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight())) {
            croppedBitmap = Bitmap.createBitmap(croppedBitmap, rect.left, rect.top, rect.width(), rect.height());
        }
        // Without a turn the original is freed only here, once the cut has made a new bitmap.
        if (recycleOriginal && bitmap != croppedBitmap) {
            BitmapUtils.safeRecycle(bitmap);
        }

        return croppedBitmap;
    }
}
