package com.ss.android.bling.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import solid.util.L;

/**
 * Static helpers only; never instantiated.
 */
public class IntentUtils {
    private static final String TAG = "IntentUtils";

    private IntentUtils() {}

    /**
     * Opens the system camera to take one photo into output; the result comes back to the
     * activity's onActivityResult with request code {@link ActivityMapper#REQ_TAKE_PHOTO}. For a
     * file uri the folder is made first, since the camera app does not make it.
     */
    public static void callSystemTakePhoto(Activity activity, Uri output) {
        // Only file uris get their folder made; other schemes are left to the app that owns them.
        if (ContentResolver.SCHEME_FILE.equals(output.getScheme()) && output.getPath() != null) {
            File parent = new File(output.getPath()).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the photo to output rather than returning it in the
        // result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        try {
            activity.startActivityForResult(intent, ActivityMapper.REQ_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            // No camera app on the device: nothing is started and no result comes back.
            L.e(TAG, e);
        }
    }
}
