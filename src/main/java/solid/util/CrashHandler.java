/*
 * Uncaught-exception handler that writes the throwable's stack trace to a timestamped .log file in
 * the debug directory, logs its frames to logcat, and then passes the crash on to the handler it
 * wraps.
 */
package solid.util;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

/**
 * The type Crash handler.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultEH;

    /**
     * Instantiates a new Crash handler.
     *
     * @param defaultEH the default eh
     */
    public CrashHandler(Thread.UncaughtExceptionHandler defaultEH) {
        this.defaultEH = defaultEH;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The mkdirs result is not checked. If the directory is missing, opening the file throws
        // FileNotFoundException, which is printed, and the crash still reaches the wrapped
        // handler.
        File file = new File(PathUtils.getDebugPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new File(PathUtils.getDebugPath() + "/" + System.currentTimeMillis() + ".log"));
            e.printStackTrace(pw);
            StringBuilder sb = new StringBuilder();
            // Only the top-level frames go to logcat. Causes reach the file through
            // printStackTrace but are not logged here.
            for (StackTraceElement ste : e.getStackTrace()) {
                sb.append(ste.toString()).append("\n");
            }
            Log.e("crash", sb.toString());
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } finally {
            IOUtils.close(pw);
        }
        // A null defaultEH would throw here.
        defaultEH.uncaughtException(t, e);
    }
}
