/*
 * Logging facade over android.util.Log. A call at any level is emitted when the global switch is
 * on or when Log.isLoggable allows that tag and level; it then also goes to an optional Logger
 * hook. Warnings and errors are also appended with a timestamp to a text file under the debug path
 * when recording is on. The switches and the hook are static, so each setter affects every caller
 * in the process.
 */
package solid.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class L {
    /**
     * Computed once when the class loads, from whatever PathUtils.getDebugPath() returns at that
     * moment.
     */
    private static final String sLogFilePath = PathUtils.getDebugPath() + "/logcat.txt";
    /**
     * volatile, so a setEnable call on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean sEnable = false;
    private static boolean sEnableRecorder = false;
    private static Logger sLogger;
    /**
     * SimpleDateFormat is not thread-safe; concurrent log writes take turns on this instance.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static void setEnable(boolean enable) {
        sEnable = enable;
    }

    public static void setEnableRecorder(boolean enable) {
        sEnableRecorder = enable;
    }

    public static void setLogger(Logger logger) {
        sLogger = logger;
    }

    public static boolean enable() {
        return sEnable;
    }

    public static void v(String tag, String msg) {
        // ORing with Log.isLoggable lets a tag be enabled through the system log level even while
        // sEnable is false.
        if (sEnable || Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, msg);
            if (sLogger != null) {
                sLogger.log(Log.VERBOSE, tag, msg, null);
            }
        }
    }

    public static void d(String tag, String msg) {
        if (sEnable || Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
            if (sLogger != null) {
                sLogger.log(Log.DEBUG, tag, msg, null);
            }
        }
    }

    public static void i(String tag, String msg) {
        if (sEnable || Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, msg);
            if (sLogger != null) {
                sLogger.log(Log.INFO, tag, msg, null);
            }
        }
    }

    public static void w(String tag, String msg) {
        if (sEnable || Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, msg);
            if (sLogger != null) {
                sLogger.log(Log.WARN, tag, msg, null);
            }
            // Only the w and e overloads reach writeLogToFile; v, d and i go only to logcat and
            // the hook.
            writeLogToFile("W", tag, msg);
        }
    }

    public static void w(String tag, Throwable err) {
        if (sEnable || Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, err);
            if (sLogger != null) {
                // The Throwable overloads give the hook an empty message plus the Throwable, and
                // write the stack trace string to the file.
                sLogger.log(Log.WARN, tag, "", err);
            }
            writeLogToFile("W", tag, Log.getStackTraceString(err));
        }
    }

    public static void e(String tag, String msg) {
        if (sEnable || Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, msg);
            if (sLogger != null) {
                sLogger.log(Log.ERROR, tag, msg, null);
            }
            writeLogToFile("E", tag, msg);
        }
    }

    public static void e(String tag, Throwable err) {
        if (sEnable || Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, "fatal error", err);
            if (sLogger != null) {
                sLogger.log(Log.ERROR, tag, "", err);
            }
            writeLogToFile("E", tag, Log.getStackTraceString(err));
        }
    }

    private static synchronized String addTimeInfo(String log) {
        return formatter.format(new Date()) + " " + log;
    }

    private static void writeLogToFile(String tag, String name, String log) {
        if (sEnableRecorder) {
            File logFile = new File(sLogFilePath);
            FileOutputStream out = null;
            // For example, level "W" and tag "FileUtils" produce "W/FileUtils: <time> read stream
            // error" followed by a newline.
            final String logStr = String.format(Locale.US, "%s/%s: %s\n", tag, name, addTimeInfo(log));
            try {
                byte[] bytes = logStr.getBytes(Charset.forName("utf-8"));
                // true opens the file in append mode, so the log grows across calls. The file is
                // reopened for each line, and the line is written as UTF-8.
                out = new FileOutputStream(logFile, true);
                out.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.close(out);
            }
        }
    }

    /**
     * Hook installed by setLogger. t is null for the message overloads, and msg is empty for the
     * Throwable overloads.
     */
    public interface Logger {
        void log(int level, String tag, String msg, Throwable t);
    }
}
