/*
 * Forwards the analytics framework's callbacks to Umeng's MobclickAgent. onCreate stores the
 * context, starts the SDK once per instance, sets debug mode and registers activity callbacks that
 * report resume and pause. onDestroy unregisters those callbacks and clears the context, so it
 * needs a prior onCreate. Events are sent only while a context is held, but page and user calls go
 * straight to the agent at any time.
 */
package lorriren.analytics.umeng;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.umeng.analytics.MobclickAgent;

import lorriren.analytics.framework.entities.Property;
import lorriren.analytics.framework.entities.SimpleActivityLifecycleCallbacks;
import lorriren.analytics.framework.entities.UserProperty;
import lorriren.analytics.framework.platforms.AbsAnalytics;
import lorriren.analytics.framework.platforms.AnalyticsContext;
import lorriren.analytics.framework.platforms.PageLifecycleAnalytics;
import lorriren.analytics.framework.platforms.UserLifecycleAnalytics;

import java.util.HashMap;
import java.util.Map;

public class UmengAnalytics implements AbsAnalytics, PageLifecycleAnalytics, UserLifecycleAnalytics {
    private static final String TAG = "lorriren.analytics.umeng.UmengAnalytics";

    /**
     * Registered on the Application in onCreate, so every activity's resume and pause reach the
     * agent without code in each activity.
     */
    private final Application.ActivityLifecycleCallbacks activityCallbacks = new SimpleActivityLifecycleCallbacks() {

        @Override
        public void onActivityResumed(Activity activity) {
            MobclickAgent.onResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            MobclickAgent.onPause(activity);
        }
    };

    private final String appKey;
    private final String channel;
    private AnalyticsContext context;
    /**
     * Guards the SDK start so repeated onCreate calls on one instance configure it only once;
     * debug mode and callback registration still run on every call.
     */
    private boolean initialized = false;

    public UmengAnalytics(String appKey, String channel) {
        this.appKey = appKey;
        this.channel = channel;
    }

    @Override
    public void onCreate(AnalyticsContext analyticsContext) {
        this.context = analyticsContext;
        if (!this.initialized) {
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(analyticsContext.getApp(), this.appKey, this.channel));
            MobclickAgent.openActivityDurationTrack(false);
            this.initialized = true;
        }
        MobclickAgent.setDebugMode(analyticsContext.isDebug());
        this.context.getApp().registerActivityLifecycleCallbacks(this.activityCallbacks);
    }

    @Override
    public void onDestroy(AnalyticsContext analyticsContext) {
        this.context.getApp().unregisterActivityLifecycleCallbacks(this.activityCallbacks);
        this.context = null;
    }

    @Override
    public void onEvent(@NonNull String eventName, boolean isUIEvent, @Nullable Property eventProperty) {
        // Events that arrive before onCreate or after onDestroy are dropped without error, because
        // context is null then.
        if (this.context != null) {
            // Picks one of three agent calls: no property gives a bare event, a single-label
            // property sends just that label, and anything else is sent as a string map.
            if (eventProperty == null) {
                MobclickAgent.onEvent(this.context.getApp(), eventName);
            } else if (eventProperty.isSingleLabel()) {
                MobclickAgent.onEvent(this.context.getApp(), eventName, eventProperty.getSingleLabel());
            } else {
                MobclickAgent.onEvent(this.context.getApp(), eventName, buildUmengProperty(eventProperty));
            }
        }
    }

    @Override
    public void onPageEnter(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPageExit(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onUserLogin(String userId) {
        MobclickAgent.onProfileSignIn(userId);
    }

    @Override
    public void onUserLogout() {
        MobclickAgent.onProfileSignOff();
    }

    /**
     * User property updates are not forwarded to the agent.
     */
    @Override
    public void onUserPropertyUpdate(UserProperty property) {
    }

    /**
     * Copies each key unchanged and turns each value into text with String.valueOf, so Integer 3
     * becomes "3" and a null value becomes "null".
     */
    private static Map<String, String> buildUmengProperty(Property property) {
        HashMap<String, String> hashMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : property.toMap().entrySet()) {
            hashMap.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return hashMap;
    }
}
