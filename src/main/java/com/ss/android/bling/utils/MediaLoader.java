/*
 * Reads JPEG and PNG images from the external MediaStore for the picker. infromNewImg scans one
 * newly written file and emits its MediaInfo asynchronously. The two getMediaInfos overloads turn
 * matching image rows into MediaInfo objects, either for a whole folder or for one page.
 * getBuckets groups images by folder into Bucket entries, and a bucket id it produces (including
 * Bucket.ALL_IMG_ID for its first entry) is what getMediaInfos takes to choose between one folder
 * and all images. No state is kept; each method queries the ContentResolver afresh.
 */
package com.ss.android.bling.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ss.android.bling.picker.bean.Bucket;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import solid.util.BitmapUtils;

public class MediaLoader {

    /**
     * Asks the media scanner to index imgpath, then, in the scan callback, looks up the file's
     * MediaInfo through MediaUtils.getMediaInfo and emits that single result. An empty path or a
     * null lookup result ends the stream with an error. The create body runs on the io scheduler,
     * and observeOn delivers notifications to subscribers on the main thread.
     */
    public static Observable<MediaInfo> infromNewImg(Context context, String imgpath) {
        return Observable.<MediaInfo>create(subscriber -> {
            if (TextUtils.isEmpty(imgpath)) {
                subscriber.onError(new Error("imgpath为空"));
            } else {
                MediaScannerConnection.scanFile(context, new String[]{imgpath}, null, (path, uri) -> {
                    try {
                        MediaInfo mediaInfo = MediaUtils.getMediaInfo(context, Uri.fromFile(new File(path)));
                        if (mediaInfo != null) {
                            subscriber.onNext(mediaInfo);
                        } else {
                            subscriber.onError(new Error("不知道为什么就是没有获取到，我也很无莱啊"));
                        }
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }

                    subscriber.onCompleted();
                });
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取图片数据
     *
     * @param bucketId 所选文件夹ID
     */
    public static List<MediaInfo> getMediaInfos(Context context, String bucketId) throws Exception {
        // The list comes out newest-first because rows are sorted by _ID descending. It is empty,
        // never null, when the query gives no cursor.
        List<MediaInfo> mediaInfos = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        //查找
        String selection;
        String[] selectionArgs;
        // A non-empty id other than ALL_IMG_ID narrows the query to one folder; a null or empty
        // id, or ALL_IMG_ID, selects every JPEG and PNG.
        if (!Bucket.ALL_IMG_ID.equals(bucketId) && !TextUtils.isEmpty(bucketId)) {
            // The stray ") and (" relies on the provider wrapping the selection in parentheses, so
            // the clause becomes (mime_type=? or mime_type=?) and (bucket_id=?); the "and" then
            // applies to both MIME tests, not just the second.
            selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?) and ("
                    + MediaStore.Images.Media.BUCKET_ID + "=?";
            // The argument order must match the placeholders: the two MIME types first, then the
            // folder id.
            selectionArgs = new String[]{"image/jpeg", "image/png", bucketId};
        } else {
            selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?";
            selectionArgs = new String[]{"image/jpeg", "image/png"};
        }

        Cursor cursor = null;
        try {
            // A null projection returns every column, which the getColumnIndexOrThrow calls below
            // depend on; a missing column throws IllegalArgumentException out of the method.
            cursor = contentResolver.query(images, null, selection, selectionArgs, MediaStore.Images.Media._ID + " DESC");

            if (cursor == null)
                return mediaInfos;

            while (cursor.moveToNext()) {
                int photoIdCulIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
                int photoPathCulIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                int photoOrientationCulIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
                int photoDateCulIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN);
                int photoLatitudeCulIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE);
                int photoLongitudeCulIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE);
                int photoBucketIdCulIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID);
                int photoBucketDisplayNameCulIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

                int orientation = cursor.getInt(photoOrientationCulIndex);
                // Rows whose DATA file is gone from disk are skipped, so the list can be shorter
                // than the cursor's row count.
                String path = cursor.getString(photoPathCulIndex);

                //过滤掉不存在的照片
                if (!new File(path).exists())
                    continue;

                // _ID is used twice: as the int id, and appended to EXTERNAL_CONTENT_URI as the
                // image's content Uri.
                MediaInfo item = new MediaInfo(
                        cursor.getInt(photoIdCulIndex),
                        Uri.withAppendedPath(images, cursor.getString(photoIdCulIndex)),
                        path,
                        BitmapUtils.convertOrientation(orientation),
                        cursor.getLong(photoDateCulIndex),
                        cursor.getDouble(photoLatitudeCulIndex),
                        cursor.getDouble(photoLongitudeCulIndex),
                        cursor.getString(photoBucketIdCulIndex),
                        cursor.getString(photoBucketDisplayNameCulIndex));


                mediaInfos.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return mediaInfos;
    }

    /**
     * 获取图片数据，支持分页
     *
     * @param bucketId 所选文件夹ID
     * @return the page's images whose files exist, or null when the query has no rows at this offset
     */
    public static List<MediaInfo> getMediaInfos(Context context, String bucketId, int limit, int offset) throws Exception {
        // Uses the same selection and row mapping as the unpaged overload, limited to one page.
        List<MediaInfo> mediaInfos = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        //查找
        String selection;
        String[] selectionArgs;
        if (!Bucket.ALL_IMG_ID.equals(bucketId) && !TextUtils.isEmpty(bucketId)) {
            selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?) and ("
                    + MediaStore.Images.Media.BUCKET_ID + "=?";
            selectionArgs = new String[]{"image/jpeg", "image/png", bucketId};
        } else {
            selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?";
            selectionArgs = new String[]{"image/jpeg", "image/png"};
        }

        Cursor cursor = null;
        try {
            // The page is cut by appending LIMIT and OFFSET to the sort order. With limit 30 and
            // offset 60 the clause is "_id DESC LIMIT 30 OFFSET 60", which gives rows 61 to 90 in
            // newest-first order.
            cursor = contentResolver.query(images, null, selection, selectionArgs, MediaStore.Images.Media._ID + " DESC" + " LIMIT " + limit + " OFFSET " + offset);

            // Null tells the caller there are no rows past this offset. An empty list means rows
            // existed but every file on the page was missing, so only null marks the end of
            // paging.
            if (cursor == null || cursor.getCount() == 0)
                return null;

            while (cursor.moveToNext()) {
                int photoIdCulIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
                int photoPathCulIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                int photoOrientationCulIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
                int photoDateCulIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN);
                int photoLatitudeCulIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE);
                int photoLongitudeCulIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE);
                int photoBucketIdCulIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID);
                int photoBucketDisplayNameCulIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

                int orientation = cursor.getInt(photoOrientationCulIndex);
                // Skipped rows still count toward limit, so a page can hold fewer than limit items
                // even when more pages follow.
                String path = cursor.getString(photoPathCulIndex);

                //过滤掉不存在的照片
                if (!new File(path).exists())
                    continue;

                MediaInfo item = new MediaInfo(
                        cursor.getInt(photoIdCulIndex),
                        Uri.withAppendedPath(images, cursor.getString(photoIdCulIndex)),
                        path,
                        BitmapUtils.convertOrientation(orientation),
                        cursor.getLong(photoDateCulIndex),
                        cursor.getDouble(photoLatitudeCulIndex),
                        cursor.getDouble(photoLongitudeCulIndex),
                        cursor.getString(photoBucketIdCulIndex),
                        cursor.getString(photoBucketDisplayNameCulIndex));

                mediaInfos.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return mediaInfos;

    }

    /**
     * 获取所有顶层文件夹列表
     */
    public static List<Bucket> getBuckets(Context context) {
        // Slot 0 is reserved for the all-images entry and is filled after the loop, once the
        // folder totals are known. When no images are found, the list holds only this unfilled
        // Bucket.
        List<Bucket> buckets = new ArrayList<>();
        Bucket dummyBucket = new Bucket();
        buckets.add(dummyBucket);

        ContentResolver contentResolver = context.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        //查找
        String[] procetions = {
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                "COUNT(*) AS calls_count",
                "MAX(" + MediaStore.Images.ImageColumns._ID + ") AS calls_id",
                "MAX(" + MediaStore.Images.ImageColumns.DATE_TAKEN + ") AS calls_taken"
        };

        // Together with the parentheses the provider wraps around the selection, ") group by ("
        // yields (mime_type=? or mime_type=?) group by (bucket_id). Each row is then one folder,
        // and the aggregates in procetions become its image count, highest _ID and latest
        // DATE_TAKEN.
        String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=?) group by ("
                + MediaStore.Images.Media.BUCKET_ID;
        String[] selectionArgs = {"image/jpeg", "image/png"};

        // Ordering by calls_id descending puts first the folder holding the most recently inserted
        // image, and slot 0 later copies that folder's cover.
        Cursor cursor = contentResolver.query(images, procetions, selection, selectionArgs, "calls_id DESC");

        int totalImgCounts = 0;
        while (cursor != null && cursor.moveToNext()) {
            int photoBucketIdCulIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID);
            int photoBucketDisplayNameCulIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int imgCountCulIndex = cursor.getColumnIndexOrThrow("calls_count");
            int newestImgUriCulIndex = cursor.getColumnIndexOrThrow("calls_id");
            int modifiedTimeCulIndex = cursor.getColumnIndexOrThrow("calls_taken");

            long modifiedTime = cursor.getLong(modifiedTimeCulIndex);
            Bucket bucket = new Bucket();
            bucket.setId(cursor.getString(photoBucketIdCulIndex));
            bucket.setName(cursor.getString(photoBucketDisplayNameCulIndex));
            bucket.setImgCounts(cursor.getLong(imgCountCulIndex));
            bucket.setModifiedTime(modifiedTime);
            // calls_id is the folder's highest _ID, so appending it gives the content Uri of the
            // folder's newest image, used as its cover.
            bucket.setNewestImgUri(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(newestImgUriCulIndex)));

            buckets.add(bucket);
            // The running sum becomes the all-images count; for example, folders of 10 and 5
            // images give 15.
            totalImgCounts += bucket.getImgCounts();
        }
        if (cursor != null) {
            cursor.close();
        }

        //第一个文件夹特殊处理
        if (buckets.size() >= 2) {
            Bucket allBucket = buckets.get(0);
            Bucket newestBucket = buckets.get(1);
            allBucket.setId(Bucket.ALL_IMG_ID);                       //使用虚构的文件夹ID
            allBucket.setName(Bucket.ALL_IMG_FOLDER);
            allBucket.setImgCounts(totalImgCounts);
            allBucket.setNewestImgUri(newestBucket.getNewestImgUri());  //最新时间拍摄的照片
            allBucket.setModifiedTime(newestBucket.getModifiedTime());
        }

        return buckets;
    }

}
