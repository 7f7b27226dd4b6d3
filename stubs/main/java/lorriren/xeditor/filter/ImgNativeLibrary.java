// Stand-in for the app's native face-landmark library, which is not available here: it creates
// handles and finds no face in any bitmap (count 0), so every caller runs its no-face path.
package lorriren.xeditor.filter;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicLong;

public final class ImgNativeLibrary {
    private static final AtomicLong nextHandle = new AtomicLong(1);

    private ImgNativeLibrary() {
    }

    /** Returns a new non-zero handle (0 means "none" to callers). */
    public static long nativeCreateObject() {
        return nextHandle.getAndIncrement();
    }

    public static void nativeInit(long handle, String cacheDir, int sdkInt) {
    }

    /** Finds no face: leaves faces and points untouched and returns 0. */
    public static int nativeFaceAlignment(long handle, Bitmap bitmap, float[] faces, float[] points) {
        return 0;
    }

    public static void nativeRelease(long handle) {
    }
}
