/*
 * Resolves image uris and file paths into MediaInfo records and registers image files with the
 * system MediaStore. getMediaInfo maps document, content and file uris to a MediaStore row when
 * one exists, and for file uris without a row it falls back to toMediaInfo, which reads the file
 * and its EXIF data directly. Size lookups decode only the image header and swap width and height
 * for 90 and 270 degree EXIF orientations. fillMediaInfo and both insertImageToLocalMedia
 * overloads wrap this work in Observables built by ObservableUtils.async, and insertIntoMediaStore
 * is the shared end point of the insert paths.
 */
package com.ss.android.bling.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import rx.Observable;
import rx.Subscriber;

import solid.rx.ObservableUtils;
import solid.util.BitmapUtils;
import solid.util.FileUtils;
import solid.util.IOUtils;

public class MediaUtils {

    private static final String TAG = "MediaUtils";

    /**
     * 获取 Uri 对应的媒体信息
     *
     * @param pathUri   uri
     * @param ctx       ctx
     * @return 媒体信息, 无法解析时返回 null
     */
    public static MediaInfo getMediaInfo(Context ctx, Uri pathUri) throws URISyntaxException {
        // uri is replaced when a document uri is resolved, while selection stays null except for
        // media documents; later code uses that null to tell a single-item uri from a collection
        // uri that still needs the row id appended.
        Uri uri = pathUri;
        String selection = null;
        String[] selectionArgs = null;
        // Document uris (KITKAT and later) have to be resolved to a path or a media uri first
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(ctx.getApplicationContext(), uri)) {
            // Document ids here have the form volume:relative/path, for example
            // primary:DCIM/a.jpg. Only the part after the colon is joined to the external storage
            // directory, so the volume name is not used, and an id without a colon throws
            // ArrayIndexOutOfBoundsException.
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");

                final String fullPath = Environment.getExternalStorageDirectory() + "/" + split[1];
                return toMediaInfo(ctx, fullPath);
            } else if (isDownloadsDocument(uri)) {
                // The downloads document id is parsed as a number and appended to the public
                // downloads uri; a non-numeric id makes Long.valueOf throw NumberFormatException.
                final String id = DocumentsContract.getDocumentId(uri);
                uri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                // An id such as image:42 yields the images collection uri plus the selection _id=?
                // with argument 42. For a type other than image, video or audio, the document uri
                // itself is queried with that selection.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String filePath;
            // Image columns are requested for every content uri, including video, audio and
            // downloads uris; getColumnIndexOrThrow below throws IllegalArgumentException if the
            // provider lacks any of them.
            String[] projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.ORIENTATION,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.LATITUDE,
                    MediaStore.Images.Media.LONGITUDE,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

            Cursor cursor = ctx.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // A cursor that is non-null but empty is closed, and the method then returns null.
            if (cursor != null && cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int orientationIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
                int dateTakenIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                int latitudeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE);
                int longitudeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE);
                int bucketIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                filePath = cursor.getString(dataIndex);
                int orientation = cursor.getInt(orientationIndex);
                // A document's collection uri is narrowed to the item's own uri.
                MediaInfo mediaInfo = new MediaInfo(
                        cursor.getInt(idIndex),
                        selection == null ? uri : ContentUris.withAppendedId(uri, cursor.getLong(idIndex)),
                        filePath,
                        BitmapUtils.convertOrientation(orientation),
                        cursor.getLong(dateTakenIndex),
                        cursor.getDouble(latitudeIndex),
                        cursor.getDouble(longitudeIndex),
                        cursor.getString(bucketIdIndex),
                        cursor.getString(bucketNameIndex)
                );
                cursor.close();
                return mediaInfo;
            }
            if (cursor != null) cursor.close();
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            String filePath;
            String[] projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.ORIENTATION,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.LATITUDE,
                    MediaStore.Images.Media.LONGITUDE,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
            // File uris are matched against the images table by their exact path in the DATA
            // column, so a file the media scanner has not indexed finds no row.
            selection = MediaStore.Images.Media.DATA + "=?";
            selectionArgs = new String[]{uri.getPath()};

            // The query always targets the external images collection, whatever the file's actual
            // type.
            Cursor cursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                        selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int orientationIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
                int dateTakenIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                int latitudeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE);
                int longitudeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE);
                int bucketIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                filePath = cursor.getString(dataIndex);
                int orientation = cursor.getInt(orientationIndex);
                // Here the item uri is built by appending the id string to the images collection
                // uri, so a row with id 7 for a file uri yields a content uri ending in /7 instead
                // of the file uri that was passed in.
                MediaInfo mediaInfo = new MediaInfo(
                        cursor.getInt(idIndex),
                        Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(idIndex)),
                        filePath,
                        BitmapUtils.convertOrientation(orientation),
                        cursor.getLong(dateTakenIndex),
                        cursor.getDouble(latitudeIndex),
                        cursor.getDouble(longitudeIndex),
                        cursor.getString(bucketIdIndex),
                        cursor.getString(bucketNameIndex)
                );
                cursor.close();
                return mediaInfo;
            } else {
                ELog.e("在content provider中没有找到");
                if (cursor != null) cursor.close();
                return toMediaInfo(ctx, uri.getPath());
            }
        }

        // Reached for schemes other than content and file, and for content uris whose query
        // returns no row.
        return null;
    }

    /**
     * @param uri   uri
     * @return Whether the Uri authority is ExternalStorageProvider
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri   uri
     * @return Whether the Uri authority is DownloadsProvider
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri   uri
     * @return Whether the Uri authority is MediaProvider
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Builds a MediaInfo from the file alone, without MediaStore. Returns null for a null or empty
     * path; otherwise it always returns an object, filled as far as the file allows.
     */
    public static MediaInfo toMediaInfo(Context ctx, String absolutePath) {
        if (TextUtils.isEmpty(absolutePath)) return null;

        MediaInfo mediaInfo = new MediaInfo(absolutePath);
        mediaInfo.uri = Uri.fromFile(new File(absolutePath));
        mediaInfo.orientation = BitmapUtils.getOrientation(absolutePath);
        ELog.e(absolutePath);
        // The bucket id is the hash code of the whole lower-cased path, file name included, so
        // each distinct path gets its own id rather than sharing one per folder.
        mediaInfo.bucketId = String.valueOf(absolutePath.toLowerCase().hashCode());
        mediaInfo.bucketName = FileUtils.getFolderName(absolutePath);
        String mime = FileUtils.guessMimeOfFile(absolutePath);
        // Only JPEGs are read for capture time and GPS. Other types use the file's last-modified
        // time, and a missing file leaves taken at the MediaInfo default.
        if (TextUtils.equals(mime, "image/jpeg")) {
            try {
                ExifInterface ei = new ExifInterface(absolutePath);
                String dateTime = ei.getAttribute(ExifInterface.TAG_DATETIME);
                if (!TextUtils.isEmpty(dateTime)) {
                    // 时间转换
                    SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateInstance();
                    // EXIF DATETIME separates the date fields with colons, which this pattern
                    // matches. A ParseException jumps to the catch and also skips the GPS read,
                    // since both sit in the same try.
                    format.applyPattern("yyyy:MM:dd H:m:s");
                    Date date = format.parse(dateTime);
                    long millis = date.getTime() + 1000;
                    ELog.e(millis);
                    mediaInfo.taken = millis;
                } else {
                    // An empty EXIF date stores 0 instead of falling back to the file time.
                    mediaInfo.taken = 0L;
                }

                float[] latLong = new float[2];
                boolean hasLatLong = ei.getLatLong(latLong);
                // Latitude and longitude are overwritten only when the EXIF GPS tags are present
                // and parse.
                if (hasLatLong) {
                    mediaInfo.latitude = latLong[0];
                    mediaInfo.longitude = latLong[1];
                }
            } catch (Throwable e) {
                // Any EXIF read or parse failure is printed and swallowed, so the partly filled
                // mediaInfo is still returned.
                e.printStackTrace();
            }
        } else {
            File file = new File(absolutePath);
            if(file.exists()) {
                mediaInfo.taken = file.lastModified();
            }
        }
 
        return mediaInfo;
    }

    /**
     * Opens the media through the content resolver, so mediaInfo.uri may be a content or a file
     * uri. Any failure, including a null mediaInfo, ends in the 1080 by 1920 default.
     */
    public static Pair<Integer, Integer> extractBitmap1080pBounds(final Context context,
                                                                  final MediaInfo mediaInfo) {
        InputStream inputStream = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            inputStream = contentResolver.openInputStream(mediaInfo.uri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeStream fill outWidth and outHeight without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            BitmapFactory.decodeStream(inputStream, null, options);
            int width = options.outWidth;
            int height = options.outHeight;

            // EXIF orientations 6 and 8 are rotated by 90 degrees
            if (mediaInfo.orientation == ExifInterface.ORIENTATION_ROTATE_90 || mediaInfo.orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                width = options.outHeight;
                height = options.outWidth;
            }

            return BitmapUtils.get1080PBounds(width, height);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(inputStream);
        }

        // Reached only after an exception, because the try block returns on success.
        return Pair.create(1080, 1920);
    }

    /**
     * 不同层面的媒体数据操作
     */
    public static Observable<Void> insertImageToLocalMedia(final Context context, final String
            filePath, final String srcFilePath) {
        // Runs on whatever scheduler ObservableUtils.async uses and completes once the insert into
        // MediaStore has been tried.
        return ObservableUtils.async(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                // EXIF is copied only when a source path is given and its guessed type is JPEG, so
                // the output keeps the source's tags. The single-path insert then reads
                // orientation from the output file itself through toMediaInfo.
                if (!TextUtils.isEmpty(srcFilePath) && TextUtils.equals(FileUtils
                        .guessMimeOfFile(srcFilePath), "image/jpeg")) {
                    // copy Exif data
                    ExifInterfaceCompat.copyExif(
                            srcFilePath, filePath, false, "");
                }

                insertIntoMediaStore(context, filePath);
                // onCompleted is sent without any onNext, so subscribers learn only that the work
                // finished; the uri returned by the insert is discarded.
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Works like the overload above, but takes EXIF from mediaInfo's path and passes mediaInfo
     * itself to the insert. The stored width and height therefore follow mediaInfo.orientation
     * rather than the output file's tags.
     */
    public static Observable<Void> insertImageToLocalMedia(final Context context, final String
            filePath, final MediaInfo mediaInfo) {
        return ObservableUtils.async(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                if (!TextUtils.isEmpty(mediaInfo.getPath()) && TextUtils.equals
                        (FileUtils.guessMimeOfFile(mediaInfo.getPath
                        ()), "image/jpeg")) {
                    // copy exif data
                    ExifInterfaceCompat.copyExif(
                            mediaInfo.getPath(), filePath, false, "");
                }

                insertIntoMediaStore(context, filePath, mediaInfo);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * 填充原始额外数据
     */
    public static Observable<MediaInfo> fillMediaInfo(final Context context, final MediaInfo mediaInfo) {
        // Emits the same mediaInfo object after setting its width and height from the 1080p
        // bounds, so the caller's instance is changed in place; a null mediaInfo produces onError.
        return ObservableUtils.async(new Observable.OnSubscribe<MediaInfo>() {
            @Override
            public void call(Subscriber<? super MediaInfo> subscriber) {
                try {
                    if (mediaInfo == null) {
                        subscriber.onError(new Exception("mediaInfo为空"));
                        return;
                    }

                    // extractBitmap1080pBounds catches its own failures, so an unreadable image
                    // yields the 1080 by 1920 default rather than an error.
                    Pair<Integer, Integer> dim = extractBitmap1080pBounds(context, mediaInfo);
                    mediaInfo.width = dim.first;
                    mediaInfo.height = dim.second;
                    subscriber.onNext(mediaInfo);
                    subscriber.onCompleted();
                } catch (Throwable throwable) {
                    subscriber.onError(throwable);
                }
            }
        });
    }

    public static boolean hasCameraDevice(Context ctx) {
        // PackageManager.FEATURE_CAMERA refers to a camera facing away from the screen, so a
        // device with only a front camera reports false.
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 将图片文件加入MediaStore中
     */
    public static Uri insertIntoMediaStore(Context context, String imageFilePath) {
        // The MediaInfo comes from the file itself. A null or empty path makes toMediaInfo return
        // null, and the overload below then returns null without inserting.
        return insertIntoMediaStore(context, imageFilePath, toMediaInfo(
                context, imageFilePath));
    }

    /**
     * 将图片文件加入MediaStore中
     */
    public static Uri insertIntoMediaStore(Context context, String filePath, MediaInfo mediaInfo) {
        // Stays null when mediaInfo is null, the path is empty, or decoding or the insert throws.
        Uri imageUri = null;
        if (mediaInfo != null && !TextUtils.isEmpty(filePath)) {
            // The same current time is passed as both timestamps, and the mime type is always
            // image/jpeg, whatever the file's real type.
            long createAt = System.currentTimeMillis();

            try {
                // decode to get the properties
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inDither = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // Reads only the header to get the stored size. For orientation 6, a 4000x3000
                // file is recorded as 3000 wide and 4000 high.
                BitmapFactory.decodeFile(filePath, options);
                int width = options.outWidth;
                int height = options.outHeight;

                // EXIF orientations 6 and 8 are rotated by 90 degrees
                if (mediaInfo.orientation == ExifInterface.ORIENTATION_ROTATE_90 || mediaInfo.orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    width = options.outHeight;
                    height = options.outWidth;
                }

                // insert into the database
                imageUri = MediaStoreUtils.insertIntoMediaStore(context,
                        filePath, createAt,
                        createAt, "image/jpeg",
                        width, height);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return imageUri;
    }

}
