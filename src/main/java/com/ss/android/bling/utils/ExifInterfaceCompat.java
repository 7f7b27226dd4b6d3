/*
 * Extends the platform ExifInterface with a JPEG check at construction and adds static helpers on
 * top of it. copyExif opens a source and a target, copies a fixed set of camera, size and GPS
 * tags, stamps the current time and a user comment, then saves the target. setAdditionExif reopens
 * a file and moves its DATETIME one second later. Both helpers catch their own failures, so
 * callers get only a boolean or nothing. The convertOrientation overloads map degrees to EXIF
 * orientation constants.
 */
package com.ss.android.bling.utils;

import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import solid.util.FileUtils;
import solid.util.L;

public class ExifInterfaceCompat extends ExifInterface {

    public static final String PREFIX_MD5      = "ep_md5:";
    public static final String PREFIX_MEDIA_ID = "ep_media_id:";

    public static final  String TAG_USER_COMMENT = "UserComment";

    public ExifInterfaceCompat(String filename) throws IOException, RuntimeException {
        super(filename);
        // super(filename) reads the file before this check, so a missing or unreadable file fails
        // with IOException first. A file whose guessed MIME type is not image/jpeg throws
        // IllegalArgumentException only while L.enable() is true, and is otherwise accepted.
        if (!TextUtils.equals(FileUtils.guessMimeOfFile(filename), "image/jpeg")) {
            if (L.enable()) {
                throw new IllegalArgumentException("file must be jpg");
            }
        }
    }

    /**
     * 拷贝EXIF内容
     *
     * @param keepSourceOrientation 源图和目标图的着角是否一致
     */
    public static boolean copyExif(String sourcePath, String targetPath, boolean keepSourceOrientation, String userComment) {
        // Stays true unless a step below throws; a rejected or missing file, or a failed save,
        // ends in false.
        boolean result = true;

        try {
            ExifInterface sourceExif = new ExifInterfaceCompat(sourcePath);
            ExifInterface targetExif = new ExifInterfaceCompat(targetPath);

            // Every copied tag passes through getNonNullString, so a tag absent from the source is
            // set to an empty string on the target.
            targetExif.setAttribute(ExifInterface.TAG_F_NUMBER, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_F_NUMBER)));
            // The time is stored in the "yyyy:MM:dd H:m:s" layout that setAdditionExif parses.
            targetExif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date()));
            targetExif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME)));
            targetExif.setAttribute(ExifInterface.TAG_FLASH, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_FLASH)));
            targetExif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH)));
            targetExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)));
            targetExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)));
            targetExif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS)));
            targetExif.setAttribute(ExifInterface.TAG_MAKE, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_MAKE)));
            targetExif.setAttribute(ExifInterface.TAG_MODEL, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_MODEL)));

            // When false, nothing is written to the orientation tag and the target keeps its own
            // value.
            if (keepSourceOrientation) {
                targetExif.setAttribute(ExifInterface.TAG_ORIENTATION, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_ORIENTATION)));
            }
            targetExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE)));
            targetExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF)));
            targetExif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP)));
            targetExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)));
            targetExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)));
            targetExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)));
            targetExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)));
            targetExif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD)));
            targetExif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP)));
            targetExif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, getNonNullString(sourceExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE)));

            // Like the copied tags, this only changes the in-memory attributes until
            // saveAttributes writes them to the file.
            targetExif.setAttribute(TAG_USER_COMMENT, userComment);

            targetExif.saveAttributes();
        } catch (Throwable e) {
            if (L.enable()) {
                e.printStackTrace();
            }
            result = false;
        }

        return result;
    }

    public static void setAdditionExif(String targetPath) {
        if (!TextUtils.isEmpty(targetPath)) {
            // Single-letter hour, minute and second fields print unpadded, so a stored time ending
            // 09:05:07 is written back ending 9:5:8 after the shift below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd H:m:s");
            try {
                ExifInterfaceCompat exif = new ExifInterfaceCompat(targetPath);

                // A missing DATETIME becomes an empty string, which fails to parse below.
                String originTime = getNonNullString(exif.getAttribute(ExifInterface.TAG_DATETIME));

                SimpleDateFormat sdf1 = (SimpleDateFormat) DateFormat.getDateInstance();
                sdf1.applyPattern("yyyy:MM:dd H:m:s");
                try {
                    Date date = sdf1.parse(originTime);
                    // Adding 1000 ms moves the time exactly one second, and 23:59:59 rolls into
                    // the next day because the shift happens on the Date, not on the text.
                    long time = date.getTime() + 1 * 1000;
                    date.setTime(time);
                    originTime = sdf.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                exif.setAttribute(ExifInterface.TAG_DATETIME, originTime);
                exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, sdf.format(new Date()));

                exif.saveAttributes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * exif中的orientation与content provider中的不同, 整理出一个方法来做转换
     */
    public static int convertOrientation(int orientationInProvider) {
        int orientationInExif = ExifInterface.ORIENTATION_UNDEFINED;
        // Only exact degree values are mapped: 90 gives ORIENTATION_ROTATE_90, while -90 or 360
        // fall to the default and return ORIENTATION_UNDEFINED.
        switch (orientationInProvider) {
        case 0:
            orientationInExif = ORIENTATION_NORMAL;
            break;
        case 90:
            orientationInExif = ORIENTATION_ROTATE_90;
            break;
        case 180:
            orientationInExif = ORIENTATION_ROTATE_180;
            break;
        case 270:
            orientationInExif = ORIENTATION_ROTATE_270;
            break;
        default:
            break;
        }

        return orientationInExif;
    }

    public static int convertOrientation(String orientationInProvider) {
        int orientationInExif = ExifInterface.ORIENTATION_UNDEFINED;

        try {
            // "270" parses and maps to ORIENTATION_ROTATE_270; null or non-integer text such as
            // "90.0" throws, is printed, and leaves ORIENTATION_UNDEFINED.
            int orientation = Integer.valueOf(orientationInProvider);
            orientationInExif = convertOrientation(orientation);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return orientationInExif;
    }

    private static String getNonNullString(String original) {
        return (original == null) ? "" : original;
    }
}
