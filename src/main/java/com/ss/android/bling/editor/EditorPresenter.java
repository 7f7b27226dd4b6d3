/*
 * Helps the editor load a preview bitmap, name the saved result file and pick a texture size. The
 * size is capped on device models listed in BLACK_LIST. Only the texture size depends on an
 * instance, because the black-list check runs once in the constructor against Build.MODEL.
 */
package com.ss.android.bling.editor;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

import solid.util.BitmapUtils;
import solid.util.FileUtils;

final public  class EditorPresenter {
    private static final int PREVIEW_SHORT_LENGTH = 1080;
    private static final int PREVIEW_LONG_LENGTH = 1920;

    private static final float MAX_TEXTURE_WEIGHT = 0.8f;

    private boolean isInBlackList = false;

    private static final String[] BLACK_LIST = {
            "Coolpad 8970L"
    };

    public EditorPresenter() {
        for (String str : BLACK_LIST) {
            if (TextUtils.equals(Build.MODEL, str)) {
                isInBlackList = true;
            }
        }
    }


    public static Bitmap getPreviewBitmap(String targetPath, String originPath) {
        Bitmap bitmap;
        // A result already written at targetPath is preferred. A missing or empty file, a null
        // decode or a decode exception all fall back to the original, downscaled to the 1080 by
        // 1920 preview size.
        if (FileUtils.existsNonEmpty(targetPath)) {
            try {
                bitmap = BitmapUtils.safeDecodeOriginal(targetPath);
                if (bitmap == null) {
                    bitmap = compressedOriginBitmap(originPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = compressedOriginBitmap(originPath);
            }
        } else {
            bitmap = compressedOriginBitmap(originPath);
        }
        return bitmap;
    }

    public static Bitmap compressedOriginBitmap(String originPath) {
        return BitmapUtils.decodeBitmapFillCenter(originPath, PREVIEW_SHORT_LENGTH, PREVIEW_LONG_LENGTH);
    }

    public static String getResultFileName(String originPath) {
        File originFile = new File(originPath);
        // The current time in milliseconds keeps repeated saves of the same original from sharing
        // a name. The original's suffix is kept as the extension.
        String result = FileUtils.getPrefixName(originFile) + "_bling_" + System.currentTimeMillis();
        result = FileUtils.fixFileName(result);
        return result + "." + FileUtils.getSuffixName(originFile);
    }

    public boolean isInBlackList() {
        return isInBlackList;
    }

    public int getTextureSize() {
        // Black-listed models get a fixed 1024. Others get 80 percent of the reported maximum,
        // truncated, so 4096 gives 3276.
        return isInBlackList() ? 1024 : (int) (BitmapUtils.getMaxTextureSize() * MAX_TEXTURE_WEIGHT);
    }

}
