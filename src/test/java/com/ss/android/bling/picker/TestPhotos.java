package com.ss.android.bling.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ss.android.bling.stub.MediaStoreStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Real JPEGs on disk registered in the media store stand-in, and a short wait on the main looper.
 */
public final class TestPhotos {

    private TestPhotos() {
    }

    /**
     * Writes a small image to files/folder/name (PNG for a ".png" name, else JPEG) and registers
     * it as the media scanner would.
     */
    public static File add(Context context, String folder, String name) throws IOException {
        // mkdirs returns false when the folder already exists from an earlier add, so its result
        // is not checked.
        File dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality of 90, which only affects the JPEG files.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registered only after the stream is closed, so the row always points at a complete file.
        MediaStoreStub.addImage(context, file);
        return file;
    }

    /** Idles the main looper until the condition holds, failing after the given time. */
    public static void await(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            // Posted work runs before each check, so a condition set by a main-thread callback is
            // seen in the same pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that is met at the
            // very end still passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
