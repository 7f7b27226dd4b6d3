package solid.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Fixed paths on shared storage. Everything here is static and needs no Context at class load,
 * since L reads getDebugPath() in its static initializer.
 */
public final class PathUtils {

    /**
     * The library's own folder at the root of shared storage (device id backup, debug output).
     */
    public static final String SD_LORRIREN = Environment.getExternalStorageDirectory().getPath() + File.separator + "Lorriren";

    /**
     * The same folder name is used under DCIM as at the storage root.
     */
    private static final String DCIM_LORRIREN = "Lorriren";
    private static final String DEBUG = "debug";
    private static final String RECYCLER = "recycler";

    private PathUtils() {
    }

    /**
     * Crash reports and the recorded log go here. The folder is not created: writers make it.
     */
    public static String getDebugPath() {
        return SD_LORRIREN + File.separator + DEBUG;
    }

    /**
     * The app's folder under the public DCIM folder, where saved and downloaded photos go; made
     * if it is missing.
     */
    public static String getDCIMLorrirenPath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), DCIM_LORRIREN);
        if (!dir.exists()) {
            // The path is returned whether or not mkdirs succeeded.
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * A private folder for files that are thrown away later, in the app's external cache when
     * there is one, else in its internal cache. The folder is not created.
     */
    public static String getRecyclerPath(Context context) {
        // This is null when shared storage is not available; the internal cache is used then. Both
        // folders belong to the app alone.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        // Only the path is built here; callers make the folder before writing.
        return new File(cacheDir, RECYCLER).getPath();
    }
}
