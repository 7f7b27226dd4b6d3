package com.ss.android.bling.utils;

import android.os.Build;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.ss.android.bling.R;

public final class Config {
    public static final String TEST_API_HOST = "http://testing.api.photoapp.example";

    public static final String API_TEST_HOST = "http://10.9.17.171:8181";

    public static final String API_HOST = "https://bpi.photoapp.example";

    public static final String STATIC_HOST = "https://static.photoapp.example";

    /*AboutUs Url*/
    public static final String ABOUT_US_URL = "https://web.photoapp.example/luna-about.html?v=";

    public static final String DEFAULT_SHARE_URL = "我在玩这个美图App，效果很棒超有趣，推荐你也下载试试 http://share.photoapp.example/app";

  /*BatteryLevel*/
    public static final int BATTERY_LEVEL_THRESHOLD = 20;

    /**
     * Assigned in the static block; the same icon is used on every API level.
     */
    @DrawableRes
    public static final int SMALL_ICON;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        }
        SMALL_ICON = R.mipmap.logo;
    }

    /**
     * The host set by the system property "bling.api.host" (e.g. "http://127.0.0.1:8080", no
     * trailing slash) when present, else the production host; never the test hosts.
     */
    public static String getApiHost() {
        String host = System.getProperty("bling.api.host");
        return TextUtils.isEmpty(host) ? API_HOST : host;
    }
}
