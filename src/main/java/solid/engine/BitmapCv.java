package solid.engine;

import android.graphics.Bitmap;

/**
 * The type Bitmap cv.
 */
public class BitmapCv {

    static {
        // Loads the native library when the class is first used; calling resizeBitmap before it
        // loads throws UnsatisfiedLinkError.
        System.loadLibrary("bitmapcv");
    }

    /**
     * Resize bitmap.
     *
     * @param src    the src
     * @param dest   the dest
     * @param method the resize method
     */
    public static native void resizeBitmap(Bitmap src, Bitmap dest, int method);

}
