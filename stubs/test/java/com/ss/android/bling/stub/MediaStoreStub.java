package com.ss.android.bling.stub;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone's media store, media scanner and camera app (host parts Robolectric does
 * not provide), for the tests and the start command:
 * <ul>
 * <li>{@link Provider}: a ContentProvider for authority "media" backed by SQLite, answering the
 * app's own queries on content://media/external/images/media[/N] with the selection and sort
 * order as written (the provider wraps the selection in parentheses as the real one does, so the
 * app's "GROUP BY" and "LIMIT/OFFSET" riders work); inserts fill the bucket from the file's folder
 * and notify the item Uri, so content observers fire; item Uris open their file; the platform's
 * "scan_file" call (a file Uri put in a camera intent) registers the file; queries on
 * content://media/external/images/thumbnails get an empty answer, as no thumbnails are made.</li>
 * <li>{@link #addImage}: registers a real image file as the media scanner would.</li>
 * <li>{@link ShadowScanner}: MediaScannerConnection.scanFile adds each file and calls back with
 * its path and content Uri (registered in robolectric.properties).</li>
 * <li>{@link #answerCamera}: the camera app, writing a real JPEG to the requested file.</li>
 * </ul>
 */
public final class MediaStoreStub {

    private MediaStoreStub() {
    }

    /** Registers the provider for authority "media" unless this test already has it. */
    public static void install() {
        if (!(ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) instanceof Provider)) {
            Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
        }
    }

    /**
     * Registers an image file as the media scanner does (an existing row for the same path is
     * updated): bucket from its folder, size from its header, orientation, date taken and place
     * from its EXIF (date taken from its last modification when the EXIF has none), the other
     * dates from its last modification. Returns the row's content Uri.
     */
    public static Uri addImage(Context context, File image) {
        install();
        String path = image.getAbsolutePath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        ContentValues values = new ContentValues();
        values.put(ImageColumns.DATA, path);
        values.put(ImageColumns.MIME_TYPE, bounds.outMimeType != null
                ? bounds.outMimeType : URLConnection.guessContentTypeFromName(path));
        if (bounds.outWidth > 0) {
            values.put(ImageColumns.WIDTH, bounds.outWidth);
            values.put(ImageColumns.HEIGHT, bounds.outHeight);
        }
        values.put(ImageColumns.SIZE, image.length());
        values.put(ImageColumns.DATE_ADDED, image.lastModified() / 1000);
        values.put(ImageColumns.DATE_MODIFIED, image.lastModified() / 1000);
        values.put(ImageColumns.DATE_TAKEN, image.lastModified());
        putExif(path, values);

        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor existing = context.getContentResolver().query(images, new String[]{ImageColumns._ID},
                ImageColumns.DATA + "=?", new String[]{path}, null)) {
            if (existing != null && existing.moveToFirst()) {
                Uri uri = ContentUris.withAppendedId(images, existing.getLong(0));
                context.getContentResolver().update(uri, values, null, null);
                return uri;
            }
        }
        return context.getContentResolver().insert(images, values);
    }

    /**
     * From one read of the EXIF: the orientation in degrees (0 without one), the DateTime (local
     * time) as date taken and the GPS position, where present.
     */
    private static void putExif(String path, ContentValues values) {
        values.put(ImageColumns.ORIENTATION, 0);
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            values.put(ImageColumns.ORIENTATION, orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
            String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (dateTime != null) {
                values.put(ImageColumns.DATE_TAKEN,
                        new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(dateTime).getTime());
            }
            float[] latLong = new float[2];
            if (exif.getLatLong(latLong)) {
                values.put(ImageColumns.LATITUDE, (double) latLong[0]);
                values.put(ImageColumns.LONGITUDE, (double) latLong[1]);
            }
        } catch (Exception e) {
            // No readable EXIF: orientation 0, the file's time as date taken, no place.
        }
    }

    /**
     * The camera app: answers the activity's last ACTION_IMAGE_CAPTURE request by writing a real
     * 640x480 JPEG to its EXTRA_OUTPUT (a file Uri, or the media content Uri the platform turned
     * it into) and delivering RESULT_OK with that request's code. The request is taken off both
     * the started-for-result and the started-activity lists, so the next started activity is the
     * app's own answer to the photo.
     */
    public static void answerCamera(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
            throw new IllegalStateException("no camera request from " + activity + ": " + request);
        }
        if (shadowOf(activity).peekNextStartedActivity() == request.intent) {
            shadowOf(activity).getNextStartedActivity(); // taken by the camera, as the ...ForResult entry
        }
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        BufferedImage photo = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                photo.setRGB(x, y, (x * 255 / 640) << 16 | (y * 255 / 480) << 8 | 0x80);
            }
        }
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            ImageIO.write(photo, "jpg", out);
        } catch (Exception e) {
            throw new IllegalStateException("camera could not write " + output, e);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    /** The media scanner: each scanned file is added to the store and reported back with its Uri. */
    @Implements(MediaScannerConnection.class)
    public static class ShadowScanner {

        /**
         * The callback runs at once on the calling thread, and mimeTypes is ignored. On a phone
         * the scan runs in a service and the callback comes later on another thread.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                File file = new File(path);
                // As on a phone, a file that isn't there is reported with a null Uri.
                Uri uri = file.isFile() ? addImage(context, file) : null;
                if (callback != null) {
                    callback.onScanCompleted(path, uri);
                }
            }
        }
    }

    /** The media provider: one SQLite table of external images. */
    public static class Provider extends ContentProvider {

        private static final int IMAGES = 1;
        private static final int IMAGE_ID = 2;
        private static final int THUMBNAILS = 3;
        private static final String TABLE = "images";

        private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        private SQLiteOpenHelper helper;

        @Override
        public boolean onCreate() {
            matcher.addURI(MediaStore.AUTHORITY, "external/images/media", IMAGES);
            matcher.addURI(MediaStore.AUTHORITY, "external/images/media/#", IMAGE_ID);
            matcher.addURI(MediaStore.AUTHORITY, "external/images/thumbnails", THUMBNAILS);
            // With a null name the helper keeps the table in memory. So each provider, and each
            // test that installs one, starts with no images, unlike the phone's lasting store.
            helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " _data TEXT UNIQUE, mime_type TEXT, title TEXT, _display_name TEXT,"
                            + " _size INTEGER, width INTEGER, height INTEGER, orientation INTEGER DEFAULT 0,"
                            + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                            + " latitude DOUBLE, longitude DOUBLE, bucket_id INTEGER, bucket_display_name TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            return true;
        }

        private SQLiteQueryBuilder table(Uri uri) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(TABLE);
            switch (matcher.match(uri)) {
                case IMAGES:
                case IMAGE_ID:
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            return builder;
        }

        /** The selection, narrowed to the item's row for an item Uri (its id as an argument). */
        private String selection(Uri uri, String selection) {
            return matcher.match(uri) == IMAGE_ID
                    ? DatabaseUtils.concatenateWhere(selection, ImageColumns._ID + "=?") : selection;
        }

        private String[] selectionArgs(Uri uri, String[] selectionArgs) {
            return matcher.match(uri) == IMAGE_ID
                    ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                    : selectionArgs;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            if (matcher.match(uri) == THUMBNAILS) {
                // No thumbnails are made: an empty answer, so the caller reads the photo itself.
                return new MatrixCursor(projection != null ? projection : new String[]{MediaStore.Images.Thumbnails.DATA});
            }
            // The builder wraps the selection in parentheses, as the real provider does.
            Cursor cursor = table(uri).query(helper.getReadableDatabase(), projection,
                    selection(uri, selection), selectionArgs(uri, selectionArgs), null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (matcher.match(uri) != IMAGES) {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            ContentValues row = new ContentValues(values);
            String path = row.getAsString(ImageColumns.DATA);
            if (path != null) {
                // Computed from the path as the real provider does: bucket = the folder.
                File folder = new File(path).getParentFile();
                row.put(ImageColumns.BUCKET_ID, folder.toString().toLowerCase().hashCode());
                row.put(ImageColumns.BUCKET_DISPLAY_NAME, folder.getName());
                if (!row.containsKey(ImageColumns.DISPLAY_NAME)) {
                    row.put(ImageColumns.DISPLAY_NAME, new File(path).getName());
                }
                if (!row.containsKey(ImageColumns.TITLE)) {
                    String name = new File(path).getName();
                    row.put(ImageColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
                }
            }
            if (!row.containsKey(ImageColumns.DATE_ADDED)) {
                row.put(ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            }
            long id = helper.getWritableDatabase().insertOrThrow(TABLE, null, row);
            Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            getContext().getContentResolver().notifyChange(item, null);
            return item;
        }

        /**
         * MediaStore.scanFile's call: on a phone a file Uri handed to another app (the camera's
         * EXTRA_OUTPUT, for apps targeting below R) is scanned and replaced by its content Uri.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if (!"scan_file".equals(method)) {
                return super.call(method, arg, extras);
            }
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, addImage(getContext(), new File(arg)));
            return out;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            int count = table(uri).update(helper.getWritableDatabase(), values, selection(uri, selection),
                    selectionArgs(uri, selectionArgs));
            if (count > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return count;
        }

        /**
         * Only the rows go and their files stay on disk. The platform's media provider deletes a
         * deleted image's file too.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            int count = table(uri).delete(helper.getWritableDatabase(), selection(uri, selection),
                    selectionArgs(uri, selectionArgs));
            if (count > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return count;
        }

        @Override
        public String getType(Uri uri) {
            if (matcher.match(uri) == IMAGES) {
                return "vnd.android.cursor.dir/image";
            }
            try (Cursor cursor = query(uri, new String[]{ImageColumns.MIME_TYPE}, null, null, null)) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }

        /** Opens an item's file (ContentResolver.openInputStream on content://media/.../N). */
        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor cursor = query(uri, new String[]{ImageColumns.DATA}, null, null, null)) {
                if (matcher.match(uri) != IMAGE_ID || !cursor.moveToFirst()) {
                    throw new FileNotFoundException(uri.toString());
                }
                return android.os.ParcelFileDescriptor.open(new File(cursor.getString(0)),
                        android.os.ParcelFileDescriptor.parseMode(mode));
            }
        }
    }
}
