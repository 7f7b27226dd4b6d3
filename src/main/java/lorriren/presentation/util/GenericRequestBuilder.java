/*
 * Adds the app's identifying headers to outgoing OkHttp requests and builds an equivalent header
 * map for callers that set headers themselves. init must run before the first getInstance: the
 * singleton's constructor reads the stored context, API version and package name once and caches
 * user agent, API version, MAC, IMEI, UUID and application headers in stockHeaders.
 * buildOkhttpRequest copies those onto each request, then adds per-call values: device id from the
 * app-model bean, UUID and the current timestamp. The user-agent string is likewise built on first
 * use and reused.
 */
package lorriren.presentation.util;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;
import lorriren.presentation.Constants;

import java.util.Locale;
import java.util.Map;

import okhttp3.Request;

import solid.util.L;
import solid.util.OsUtils;
import solid.util.StringUtils;

public final class GenericRequestBuilder {
    private static final String TAG = "GenericRequestBuilder";
    private static final String HEADER_KEY_APPLICATION = "Application";

    /**
     * Created lazily under the class lock; its headers reflect the static values present at that
     * moment, and a later init does not rebuild them.
     */
    private static GenericRequestBuilder instance;
    private static Context sContext;


    private static String sVersionName;
    private static int sVersionCode;
    private static String sPackageName;
    private static String sApiVersion;

    /**
     * Filled once by build and applied to every request.
     */
    private Map<String, String> stockHeaders = new ArrayMap<>();

    private GenericRequestBuilder() {
        build();
    }

    public synchronized static GenericRequestBuilder getInstance() {
        if (instance == null) {
            instance = new GenericRequestBuilder();
        }
        return instance;
    }

    /**
     * Stores the values build and getUserAgent read; call it before getInstance and getUserAgent,
     * since both cache their results.
     */
    public static void init(Context context, String versionName, int versionCode, String apiVersion,
                            String packageName) {
        sContext = context.getApplicationContext();
        sVersionName = versionName;
        sVersionCode = versionCode;
        sApiVersion = apiVersion;
        sPackageName = packageName;
    }

    private static String userAgent;

    /**
     * Cached after the first call, so a value missing then stays missing in the string; fields are
     * version name, version code, sanitized model, SDK level and Constants.channel.
     */
    public static String getUserAgent() {
        if (userAgent == null){
            userAgent = String
                    .format(Locale.getDefault(), "Bling/%s (Android;%d;%s;%d;%s)", sVersionName,
                            sVersionCode, getModel(), Build.VERSION.SDK_INT, Constants.channel);
        }
        return userAgent;

    }

    @NonNull
    private static String getModel() {
        // Semicolons are stripped because the user agent separates its fields with them, and
        // non-ASCII characters are removed so the header value stays ASCII; a null or blank result
        // becomes unknown.
        String model = Build.MODEL == null ? null : Build.MODEL.replace(";", "").replaceAll("[^\\x00-\\x7F]", "");
        return StringUtils.isBlank(model) ? "unknown" : model;
    }

    @NonNull public Request buildOkhttpRequest(Request request){
        Request.Builder builder = request.newBuilder();
        // Each stock header replaces any header of that name already on the request; an entry with
        // a null key or value is only logged.
        for (Map.Entry<String, String> entry : stockHeaders.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                // addHeader appends, so removing first leaves exactly one value per name.
                builder.removeHeader(entry.getKey()).addHeader(entry.getKey(), entry.getValue());
            } else if (L.enable()) {
                L.i(TAG, "key: " + entry.getKey() + " value: " + entry.getValue());
            }
        }

        builder.removeHeader(HEADER_KEY_APPLICATION).addHeader(HEADER_KEY_APPLICATION, sPackageName);
        // Looked up from the app-model bean on every call rather than cached; the header is
        // omitted when null or empty.
        String deviceId = getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            builder.removeHeader("X-Device-Id").addHeader("X-Device-Id", deviceId);
        }
        String deviceUUID = OsUtils.getUUID(sContext);
        if (!TextUtils.isEmpty(deviceUUID)) {
            builder.removeHeader("X-Device-UUID").addHeader("X-Device-UUID", deviceUUID);
        }
        // Stamped per request at the moment it is built.
        builder.removeHeader("X-Timestamp-MS")
                .addHeader("X-Timestamp-MS", String.valueOf(System.currentTimeMillis()));
        return builder.build();
    }

    /**
     * Returns a new map each call with application, API version, MAC, IMEI, device id, UUID and
     * timestamp but no User-Agent; MAC and IMEI come from the given context, the UUID from the
     * stored application context.
     */
    @NonNull public Map<String, String> buildWebHeader(@NonNull Context context) {
        Map<String, String> headers = new ArrayMap<>();
        headers.put(HEADER_KEY_APPLICATION, sPackageName);
        headers.put("X-Api-Version", sApiVersion);
        String mac = OsUtils.getMacAddress(context);
        if (!TextUtils.isEmpty(mac)) {
            headers.put("X-Device-Mac", mac);
        }
        String imei = OsUtils.getImei(context);
        if (!TextUtils.isEmpty(imei)) {
            headers.put("X-Device-IMEI", imei);
        }
        String deviceId = getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            headers.put("X-Device-Id", deviceId);
        }
        String deviceUUID = OsUtils.getUUID(sContext);
        if (!TextUtils.isEmpty(deviceUUID)) {
            headers.put("X-Device-UUID", deviceUUID);
        }
        headers.put("X-Timestamp-MS", String.valueOf(System.currentTimeMillis()));
        return headers;
    }

    /**
     * The first chain removes before adding, so a null user agent, API version or package name
     * leaves that header absent; device headers with an empty value are skipped entirely.
     */
    private void build() {
        removeStockHeader("User-Agent")
                .addStockHeader("User-Agent", getUserAgent())
                .removeStockHeader("X-Api-Version")
                .addStockHeader("X-Api-Version", sApiVersion);
        String mac = OsUtils.getMacAddress(sContext);
        if (!TextUtils.isEmpty(mac)) {
            removeStockHeader("X-Device-Mac").addStockHeader("X-Device-Mac", mac);
        }
        String imei = OsUtils.getImei(sContext);
        if (!TextUtils.isEmpty(imei)) {
            removeStockHeader("X-Device-IMEI").addStockHeader("X-Device-IMEI", imei);
        }
        String deviceUUID = OsUtils.getUUID(sContext);
        if (!TextUtils.isEmpty(deviceUUID)) {
            removeStockHeader("X-Device-UUID")
                    .addStockHeader("X-Device-UUID", deviceUUID);
        }
        removeStockHeader(HEADER_KEY_APPLICATION).addStockHeader(HEADER_KEY_APPLICATION, sPackageName);
    }

    /**
     * Returns this for chaining; a null key or value is dropped and logged when logging is on.
     */
    private GenericRequestBuilder addStockHeader(String key, String value) {
        if (key != null && value != null) {
            stockHeaders.put(key, value);
        } else if (L.enable()) {
            L.i(TAG, "key: " + key + " value: " + value);
        }
        return this;
    }

    private GenericRequestBuilder removeStockHeader(String key) {
        stockHeaders.remove(key);
        return this;
    }

    private String getLock() {
        return "1";
    }

    /**
     * Reads the DeviceId property of the app model held by BeanManager.
     */
    private String getDeviceId() {
        AppModel appModel = BeanManager.getInstance().get(BeanManager.BEAN_APP_MODEL);
        return appModel.getStringProperty(AppModel.Property.DeviceId);
    }
}
