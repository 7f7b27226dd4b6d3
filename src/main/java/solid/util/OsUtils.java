package solid.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device and system facts for request headers and reports. Lookups that can fail return null
 * (strings) or 0 (sizes) instead of throwing.
 */
public final class OsUtils {
    private static final String TAG = "OsUtils";

    private static final String PREFS_NAME = "solid_os_utils";
    private static final String KEY_UUID = "uuid";

    /**
     * Volatile is needed for the double-checked locking below, so that another thread never reads
     * a half-published value.
     */
    private static volatile String sUUID;

    private OsUtils() {
    }

    /**
     * A random UUID made on first use and kept in the app's preferences, so it stays the same
     * until the app's data is cleared.
     */
    public static String getUUID(Context context) {
        // After the first call, this unlocked check lets callers skip the lock.
        if (sUUID == null) {
            synchronized (OsUtils.class) {
                // Checked again under the lock, so two first callers cannot each create and store
                // a different id.
                if (sUUID == null) {
                    SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    String uuid = prefs.getString(KEY_UUID, null);
                    if (uuid == null) {
                        uuid = UUID.randomUUID().toString();
                        // apply() writes in the background. sUUID already holds the value, so this
                        // process returns the same id even before the write is done.
                        prefs.edit().putString(KEY_UUID, uuid).apply();
                    }
                    sUUID = uuid;
                }
            }
        }
        return sUUID;
    }

    /**
     * The Wi-Fi MAC address, or null when it cannot be read.
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            if (L.enable()) {
                L.w(TAG, e);
            }
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The device id from telephony, or null without the permission or without a phone.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only SecurityException is caught; anything else from the telephony call reaches the
            // caller.
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Null when offline, "wifi" on Wi-Fi, else the lower-cased type name, such as "mobile".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is present but not yet connected counts as offline.
        if (info == null || !info.isConnected()) {
            return null;
        }
        // Wi-Fi is tested by type first, so it always reads "wifi" whatever the type name is.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String typeName = info.getTypeName();
        // A fixed locale keeps the lower-casing the same under every default locale; under
        // Turkish, for example, "I" would not become "i".
        return typeName == null ? null : typeName.toLowerCase(Locale.US);
    }

    /**
     * The name of the process this runs in, or null when the system does not list it.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // The system may return null here, and that is treated like a list without this pid.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    public static int getNumberOfCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Total RAM in bytes, read from the MemTotal line of /proc/meminfo; 0 when it cannot be read.
     */
    public static long getTotalMemory() {
        // Declared outside the try so finally can close it. It stays null if opening fails, and
        // IOUtils.close accepts null.
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // For example "MemTotal:        3809036 kB".
                if (line.startsWith("MemTotal:")) {
                    // Splitting on whitespace keeps only the number; "   3809036 kB" gives
                    // parts[0] = "3809036".
                    String[] parts = line.substring("MemTotal:".length()).trim().split("\\s+");
                    // The value is in kB: 3809036 * 1024 = 3900452864 bytes. A bad number lands in
                    // the catch, and a file without MemTotal ends the loop; both give 0.
                    return Long.parseLong(parts[0]) * 1024;
                }
            }
        } catch (Exception e) {
            if (L.enable()) {
                L.w(TAG, e);
            }
        } finally {
            IOUtils.close(reader);
        }
        return 0;
    }

    /**
     * RAM the system counts as available, in bytes.
     */
    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * The whole display as "widthxheight" in pixels, such as "1080x1920" on a portrait phone.
     */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            // Without a window manager, the resources' metrics are used; they may leave out the
            // system bars.
            metrics = context.getResources().getDisplayMetrics();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Real metrics include the system bars. Before API 17, getMetrics can leave out the
            // navigation bar, so it may report less.
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * Free bytes on shared storage; 0 when it cannot be read.
     */
    public static long getExternalAvailableSize() {
        return FileUtils.getAvailableStorage();
    }

    /**
     * Size of shared storage in bytes; 0 when it cannot be read.
     */
    public static long getExternalTotalSize() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The long getters exist from API 18 on.
                return stat.getBlockCountLong() * stat.getBlockSizeLong();
            }
            // The cast comes before the multiply: 8000000 blocks * 4096 bytes would overflow an
            // int.
            return (long) stat.getBlockCount() * stat.getBlockSize();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The language of the app's current locale, such as "zh" or "en".
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The default time zone's id, such as "Asia/Shanghai".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
