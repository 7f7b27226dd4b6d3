// Stand-in for the statistics SDK's agent, which no registry serves: only the members that
// lorriren.analytics.umeng.UmengAnalytics calls. It sends nothing anywhere; it keeps what it is
// handed in memory and logs it when debug mode is on.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static UMAnalyticsConfig config;
    private static boolean debugMode;
    private static boolean activityDurationTrack = true;
    private static String userId;
    private static final List<String> pages = new ArrayList<>();
    private static final List<Map<String, String>> events = new ArrayList<>();

    public static class UMAnalyticsConfig {
        final Context context;
        final String appKey;
        final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.context = context;
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    public static synchronized void startWithConfigure(UMAnalyticsConfig umAnalyticsConfig) {
        config = umAnalyticsConfig;
        log("start " + umAnalyticsConfig.appKey + " " + umAnalyticsConfig.channel);
    }

    public static synchronized void openActivityDurationTrack(boolean track) {
        activityDurationTrack = track;
    }

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Only logs the activity's class name, and only in debug mode: no session is started or timed
     * here, and activityDurationTrack is stored but never read, whereas the real agent counts
     * sessions from these calls.
     */
    public static synchronized void onResume(Context context) {
        log("resume " + context.getClass().getSimpleName());
    }

    public static synchronized void onPause(Context context) {
        log("pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId, new HashMap<>());
    }

    public static void onEvent(Context context, String eventId, String label) {
        Map<String, String> map = new HashMap<>();
        map.put("label", label);
        record(eventId, map);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record(eventId, map == null ? new HashMap<>() : new HashMap<>(map));
    }

    public static synchronized void onPageStart(String page) {
        pages.add(page);
        log("page start " + page);
    }

    public static synchronized void onPageEnd(String page) {
        pages.remove(page);
        log("page end " + page);
    }

    public static synchronized void onProfileSignIn(String id) {
        userId = id;
    }

    public static synchronized void onProfileSignOff() {
        userId = null;
    }

    private static synchronized void record(String eventId, Map<String, String> map) {
        map.put("event", eventId);
        events.add(map);
        log("event " + map);
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}
