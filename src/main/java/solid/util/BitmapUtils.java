package solid.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.opengl.GLES10;
import android.support.v4.util.Pair;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Decoding, scaling and saving of bitmaps. Decoders that take a path turn the image upright by
 * its EXIF orientation and return null instead of throwing, out-of-memory included.
 */
public final class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * Used when the GL limit cannot be read; every GLES 2 device supports at least this.
     */
    private static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;
    private static final int SHORT_SIDE_480P = 480;
    private static final int SHORT_SIDE_1080P = 1080;
    private static final int JPEG_QUALITY = 90;

    /**
     * 0 until first read; the limit does not change while the process runs.
     */
    private static volatile int sMaxTextureSize;

    private BitmapUtils() {
    }

    /**
     * Recycles the bitmap unless it is null or already recycled.
     */
    public static void safeRecycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Returns the same bitmap when its width is even (or it is null), else a copy one pixel
     * narrower, cut from the right edge. The input is never recycled here.
     */
    public static Bitmap ensureBitmapWidthIsEven(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() % 2 == 0) {
            return bitmap;
        }
        // 1081x720 gives 1080x720.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight());
    }

    /**
     * The image upright and scaled down to fit the largest texture the GPU takes.
     */
    public static Bitmap safeDecodeOriginal(String path) {
        return safeDecodeOriginal(path, getMaxTextureSize());
    }

    /**
     * The image upright, scaled down so that neither side is longer than maxSide; null on failure.
     */
    public static Bitmap safeDecodeOriginal(String path, int maxSide) {
        return decodeScaled(path, maxSide, maxSide);
    }

    /**
     * The image upright and scaled down, keeping its aspect, to fit a box of shortLength by
     * longLength turned the same way as the image; 4000x3000 in 1080 by 1920 gives 1440x1080.
     * Null on failure.
     */
    public static Bitmap decodeBitmapFillCenter(String path, float shortLength, float longLength) {
        return decodeScaled(path, shortLength, longLength);
    }

    /**
     * A copy stretched to exactly width x height; null for a null bitmap. The input is not
     * recycled.
     */
    public static Bitmap decodeBitmapFitXY(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes the bitmap to file (making its folder) and tells whether it was written; a partly
     * written file is deleted.
     */
    public static boolean encodeBitmap(Bitmap bitmap, File file, int quality, Bitmap.CompressFormat format) {
        if (bitmap == null || file == null) {
            return false;
        }
        boolean result = false;
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            // A failed mkdirs is not reported here. The open below then throws, and the method
            // returns false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new BufferedOutputStream(new FileOutputStream(file));
            result = bitmap.compress(format, quality, out);
            // Flushed inside the try so a failed write counts as a failure and the file is
            // removed.
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            IOUtils.close(out);
        }
        // Also removes the file a failed compress left behind, even an empty one.
        if (!result) {
            file.delete();
        }
        return result;
    }

    /**
     * Same as {@link #encodeBitmap}.
     */
    public static boolean saveImageBitmap(Bitmap bitmap, File file, int quality, Bitmap.CompressFormat format) {
        return encodeBitmap(bitmap, file, quality, format);
    }

    /**
     * Same as {@link #encodeBitmap}.
     */
    public static boolean saveImageBitmapJpeg(Bitmap bitmap, File file, int quality, Bitmap.CompressFormat format) {
        return encodeBitmap(bitmap, file, quality, format);
    }

    /**
     * Reads only the header: outWidth and outHeight are set (-1 when the file cannot be decoded)
     * and no pixels are loaded.
     */
    public static BitmapFactory.Options getOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // In this mode decodeFile returns null, so only the options carry the result.
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    public static int getByteCount(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    /**
     * The GPU's GL_MAX_TEXTURE_SIZE, read once through a small off-screen GL context; 2048 when it
     * cannot be read.
     */
    public static int getMaxTextureSize() {
        // Two threads may both see 0 here. Both then compute the same value, so the race costs
        // only a second GL query.
        if (sMaxTextureSize == 0) {
            int size = 0;
            try {
                size = readMaxTextureSize();
            } catch (Throwable t) {
                if (L.enable()) {
                    t.printStackTrace();
                }
            }
            // A failed read or a 0 falls back to 2048. This method therefore never returns 0 and
            // never queries again.
            sMaxTextureSize = size > 0 ? size : DEFAULT_MAX_TEXTURE_SIZE;
        }
        return sMaxTextureSize;
    }

    private static int readMaxTextureSize() {
        int[] size = new int[1];
        EGL10 egl = (EGL10) EGLContext.getEGL();
        // A context already current on this thread must not be replaced, so that context answers
        // the query instead of a new one.
        if (egl.eglGetCurrentContext() != null && !EGL10.EGL_NO_CONTEXT.equals(egl.eglGetCurrentContext())) {
            // This thread already renders; its context answers directly.
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, size, 0);
            return size[0];
        }
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // Initialising a display that is already initialised only reports its version again.
        if (display == null || EGL10.EGL_NO_DISPLAY.equals(display) || !egl.eglInitialize(display, new int[2])) {
            return 0;
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // A pbuffer config needs no window, only a surface to make the context current.
        int[] configAttribs = {EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE};
        if (!egl.eglChooseConfig(display, configAttribs, configs, 1, count) || count[0] == 0) {
            return 0;
        }
        EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE});
        // With no attribute list, EGL makes a GLES 1 context, which is enough for glGetIntegerv.
        EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
        try {
            if (surface != null && context != null && egl.eglMakeCurrent(display, surface, surface, context)) {
                GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, size, 0);
            }
        } finally {
            // The display is left initialised: other GL users in the process may share it.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            if (context != null) {
                // The context is unbound first. EGL defers destroying a context while it is
                // current.
                egl.eglDestroyContext(display, context);
            }
            if (surface != null) {
                egl.eglDestroySurface(display, surface);
            }
        }
        // Stays 0 when makeCurrent failed; getMaxTextureSize turns that into 2048.
        return size[0];
    }

    /**
     * The sample size for a decode whose bounds are in options. maxNumOfPixels caps the decoded
     * pixel count; minSideLength, when not -1, lets the sample grow as long as both sides stay at
     * least that long. Up to 8 it is a power of two, above that a multiple of 8.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double width = options.outWidth;
        double height = options.outHeight;
        // The smallest sample that meets the pixel cap.
        int sample = maxNumOfPixels <= 0 ? 1 : (int) Math.ceil(Math.sqrt(width * height / maxNumOfPixels));
        // A minSideLength of -1 or 0 skips this step.
        if (minSideLength > 0) {
            // The largest sample that keeps the shorter side at least minSideLength.
            int bySide = (int) Math.min(Math.floor(width / minSideLength), Math.floor(height / minSideLength));
            sample = Math.max(sample, bySide);
        }
        // Guards against 0, which a zero-sized image or a minSideLength longer than a side
        // produces.
        sample = Math.max(1, sample);
        if (sample <= 8) {
            int powerOfTwo = 1;
            // 3 becomes 4, and 5 becomes 8.
            while (powerOfTwo < sample) {
                powerOfTwo <<= 1;
            }
            return powerOfTwo;
        }
        // 10 becomes 16, and 17 becomes 24.
        return (sample + 7) / 8 * 8;
    }

    /**
     * Writes the image upright as a JPEG at dst with its short side at most 480; null on failure.
     */
    public static File decodeBitmapTo480PFile(String src, String dst) {
        return decodeToJpegFile(src, dst, SHORT_SIDE_480P);
    }

    /**
     * Writes the image upright as a JPEG at dst with its short side at most 1080; null on failure.
     */
    public static File decodeBitmapTo1080PFile(String src, String dst) {
        return decodeToJpegFile(src, dst, SHORT_SIDE_1080P);
    }

    /**
     * The drawable's own bitmap when it is a BitmapDrawable, else a new ARGB_8888 bitmap of its
     * intrinsic size (its bounds when it has none) with the drawable drawn in.
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // The drawable's own bitmap is returned, not a copy, so recycling it also breaks the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Rect oldBounds = drawable.copyBounds();
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : oldBounds.width();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : oldBounds.height();
        // At least 1x1, because createBitmap throws for a side of 0. A drawable with no intrinsic
        // size and empty bounds would give one.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        // The bounds are restored, so drawing here does not move the drawable wherever it is
        // shown.
        drawable.setBounds(oldBounds);
        return bitmap;
    }

    /**
     * Degrees as the media provider stores them to the EXIF orientation value: 0, 90, 180 and 270
     * map to NORMAL, ROTATE_90, ROTATE_180 and ROTATE_270, anything else to UNDEFINED.
     */
    public static int convertOrientation(int degrees) {
        switch (degrees) {
        case 0:
            return ExifInterface.ORIENTATION_NORMAL;
        case 90:
            return ExifInterface.ORIENTATION_ROTATE_90;
        case 180:
            return ExifInterface.ORIENTATION_ROTATE_180;
        case 270:
            return ExifInterface.ORIENTATION_ROTATE_270;
        default:
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    /**
     * The file's EXIF orientation value (NORMAL when it has none), or UNDEFINED when it cannot be
     * read.
     */
    public static int getOrientation(String path) {
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            if (L.enable()) {
                e.printStackTrace();
            }
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    /**
     * Width and height scaled down, keeping the aspect, so that the short side is at most 1080;
     * 3000x4000 gives 1080x1440; sizes already within it (or unknown) come back unchanged.
     */
    public static Pair<Integer, Integer> get1080PBounds(int width, int height) {
        float scale = fitScale(width, height, SHORT_SIDE_1080P, 0);
        // Rounded, not truncated: 3000x4000 at scale 0.36 gives exactly 1080x1440.
        return Pair.create(Math.round(width * scale), Math.round(height * scale));
    }

    private static File decodeToJpegFile(String src, String dst, int maxShortSide) {
        // A long limit of 0 means only the short side is capped.
        Bitmap bitmap = decodeScaled(src, maxShortSide, 0);
        if (bitmap == null) {
            return null;
        }
        try {
            File file = new File(dst);
            return encodeBitmap(bitmap, file, JPEG_QUALITY, Bitmap.CompressFormat.JPEG) ? file : null;
        } finally {
            // The decoded bitmap belongs to this method and is recycled whether or not the write
            // succeeded.
            safeRecycle(bitmap);
        }
    }

    /**
     * Decodes with the largest power-of-two sample that still leaves the image at least the
     * target size, then scales to the target and rotates upright in one pass. A limit of 0 or
     * less is no limit; images are never enlarged.
     */
    private static Bitmap decodeScaled(String path, float maxShortSide, float maxLongSide) {
        Bitmap decoded = null;
        try {
            BitmapFactory.Options options = getOptions(path);
            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;
            if (srcWidth <= 0 || srcHeight <= 0) {
                return null;
            }
            // The limits use the stored, unrotated sizes. fitScale works from the short and long
            // sides, and a turn of 90 or 270 degrees swaps width and height but not those sides.
            int degrees = orientationToDegrees(getOrientation(path));
            float scale = fitScale(srcWidth, srcHeight, maxShortSide, maxLongSide);
            int sampleSize = 1;
            // The sample stays a power of two and never goes below the target size. Scale 0.3
            // gives 2, because 2 * 2 * 0.3 = 1.2 > 1, and the matrix does the rest.
            while (sampleSize * 2 * scale <= 1f) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            decoded = BitmapFactory.decodeFile(path, options);
            if (decoded == null) {
                return null;
            }

            // The target comes from the source size, not the decoded one, because sampling may
            // round sizes. max(1, ...) keeps a tiny image from reaching 0.
            int targetWidth = Math.max(1, Math.round(srcWidth * scale));
            int targetHeight = Math.max(1, Math.round(srcHeight * scale));
            Matrix matrix = new Matrix();
            if (decoded.getWidth() != targetWidth || decoded.getHeight() != targetHeight) {
                // The ratios are taken against the decoded size, which the sample has already
                // shrunk.
                matrix.postScale((float) targetWidth / decoded.getWidth(), (float) targetHeight / decoded.getHeight());
            }
            if (degrees != 0) {
                // Rotated after scaling, so the scale applies to the unrotated image whose sizes
                // the targets use.
                matrix.postRotate(degrees);
            }
            // With no scale and no rotation, the decoded bitmap is returned without a copy.
            if (matrix.isIdentity()) {
                return decoded;
            }
            // createBitmap may return its input when nothing changes, so decoded is recycled only
            // when a new bitmap was made.
            Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
            if (result != decoded) {
                decoded.recycle();
            }
            return result;
        } catch (Exception | OutOfMemoryError e) {
            L.w(TAG, "decode failed: " + path + ", " + e);
            safeRecycle(decoded);
            return null;
        }
    }

    /**
     * The scale (at most 1) that fits width x height within the limits, the short limit applying
     * to the shorter side; a limit of 0 or less is ignored, and so are unknown sizes (0 or less).
     */
    private static float fitScale(int width, int height, float maxShortSide, float maxLongSide) {
        float scale = 1f;
        if (width <= 0 || height <= 0) {
            return scale;
        }
        if (maxShortSide > 0) {
            // 4000x3000 with a short limit of 1080 gives 1080 / 3000 = 0.36. A long limit of 1920
            // would give 0.48, and the smaller, 0.36, wins.
            scale = Math.min(scale, maxShortSide / Math.min(width, height));
        }
        if (maxLongSide > 0) {
            scale = Math.min(scale, maxLongSide / Math.max(width, height));
        }
        return scale;
    }

    private static int orientationToDegrees(int exifOrientation) {
        switch (exifOrientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
            return 90;
        case ExifInterface.ORIENTATION_ROTATE_180:
            return 180;
        case ExifInterface.ORIENTATION_ROTATE_270:
            return 270;
        // Mirrored and undefined orientations give 0, so those images stay as stored.
        default:
            return 0;
        }
    }
}
