/*
 * Makes image files visible in the gallery in two ways. mediaScan broadcasts a scan request for a
 * file, while insertIntoMediaStore writes the row directly and returns its content Uri without
 * waiting for a scan.
 */
package com.ss.android.bling.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreUtils {

    public static void mediaScan(final Context context, File imageFile) {
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                .fromFile(imageFile)));
    }

    /**
     * 将图片路径添加到媒体库，使其能在相册中显示，不需要重新扫描
     */
    public static Uri insertIntoMediaStore(Context context, String path, long time, long takenTimeMills, String type, int width,
                                           int height) {

        String title = new File(path).getName();

        ContentValues values = new ContentValues();
        // DATE_ADDED and DATE_MODIFIED are in seconds while DATE_TAKEN stays in milliseconds, so
        // time is divided by 1000; for example, 1500000000123 ms becomes 1500000000.
        long timeInFile = time / 1000;

        ContentResolver cr = context.getContentResolver();

        // Add to media database
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DATE_TAKEN, takenTimeMills);
        values.put(MediaStore.Images.Media.DATE_ADDED, timeInFile);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, timeInFile);
        values.put(MediaStore.Images.Media.MIME_TYPE, type);
        // Width and height are stored only on Jelly Bean (API 16) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            values.put(MediaStore.Images.Media.WIDTH, width);
            values.put(MediaStore.Images.Media.HEIGHT, height);
        }
        File f = new File(path);
        // File.length() returns 0 for a file that does not exist, so the size column is 0 in that
        // case.
        values.put(MediaStore.Images.Media.SIZE, f.length());

        return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
