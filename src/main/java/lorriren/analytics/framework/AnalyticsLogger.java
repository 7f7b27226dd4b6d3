package lorriren.analytics.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import lorriren.analytics.framework.entities.AnalyticsConfig;
import lorriren.analytics.framework.entities.LogConst;
import lorriren.analytics.framework.entities.Property;
import lorriren.analytics.framework.entities.SimpleActivityLifecycleCallbacks;
import lorriren.analytics.framework.entities.UserProperty;
import lorriren.analytics.framework.interceptors.AnalyticInterceptor;
import lorriren.analytics.framework.platforms.AbsAnalytics;
import lorriren.analytics.framework.platforms.AnalyticsContext;
import lorriren.analytics.framework.platforms.SessionLifecycleAnalytics;
import lorriren.analytics.framework.platforms.UserLifecycleAnalytics;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

import solid.util.L;

/**
 * Entry point of the analytics framework. It creates the configured platforms, passes each event
 * through the interceptors to its destinations, opens a session when the app comes to the
 * foreground and closes it when the app goes to the background, and keeps the user properties
 * through UserStateLogger.
 */
public final class AnalyticsLogger implements AnalyticsContext {

    private static final String TAG = "AnalyticsLogger";

    /**
     * Volatile so that an instance set on the main thread is seen by worker threads calling
     * getInstance.
     */
    private static volatile AnalyticsLogger instance;

    private final AnalyticsConfig config;
    private final AnalyticInterceptor[] interceptors;
    private final UserStateLogger userStateLogger;
    private final Func1<Intent, String> launchSourceExtractor;
    private final List<SessionLifecycleAnalytics> sessionPlatforms = new ArrayList<>();

    /**
     * Lifecycle callbacks run on the main thread, so these need no locking.
     */
    private int startedActivityCount = 0;
    /**
     * Set at each session start and used for the duration at the session's end.
     */
    private long sessionStartTime;
    /**
     * Held only until the next session starts; that start consumes and clears it.
     */
    private String pendingLaunchSource;

    private final Application.ActivityLifecycleCallbacks activityCallbacks = new SimpleActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Only a newly created activity carries a fresh launch source; an activity brought
            // back from the background still holds the intent it was first started with.
            String launchSource = launchSourceExtractor == null
                    ? null : launchSourceExtractor.call(activity.getIntent());
            if (launchSource == null) {
                return;
            }
            // The app is already in the foreground, so the new source is applied to the current
            // session instead of opening a new one.
            if (startedActivityCount > 0) {
                for (SessionLifecycleAnalytics platform : sessionPlatforms) {
                    platform.onLaunchSourceChange(launchSource);
                }
            } else {
                // No activity is started yet; the session that onActivityStarted opens next uses
                // this source.
                pendingLaunchSource = launchSource;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ++startedActivityCount;
            // Only the step from 0 to 1 opens a session. Moving between activities of the app does
            // not, because the next activity starts before the previous one stops.
            if (startedActivityCount == 1) {
                String launchSource = pendingLaunchSource == null
                        ? LogConst.LaunchSource.LAUNCHER : pendingLaunchSource;
                pendingLaunchSource = null;
                startSession(launchSource);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // A stop without a counted start, such as for an activity started before init, never
            // drives the count below zero.
            if (startedActivityCount > 0) {
                --startedActivityCount;
                if (startedActivityCount == 0) {
                    endSession();
                }
            }
        }
    };

    private AnalyticsLogger(AnalyticsConfig config, AnalyticInterceptor[] interceptors) {
        this.config = config;
        // A null array becomes an empty one, so the loops need no null check.
        this.interceptors = interceptors == null ? new AnalyticInterceptor[0] : interceptors;
        this.userStateLogger = new UserStateLogger(config.userPropertyGenerator);
        this.launchSourceExtractor = config.provideLaunchSourceExtractor();

        // Platforms are created and sorted before the callbacks are registered, so no session call
        // reaches a platform before its onCreate.
        for (AbsAnalytics platform : config.platformsMap.values()) {
            platform.onCreate(this);
            if (platform instanceof UserLifecycleAnalytics) {
                userStateLogger.addCallback((UserLifecycleAnalytics) platform);
            }
            if (platform instanceof SessionLifecycleAnalytics) {
                sessionPlatforms.add((SessionLifecycleAnalytics) platform);
            }
        }
        config.provideApp().registerActivityLifecycleCallbacks(activityCallbacks);
    }

    /**
     * Creates the platforms of the config and starts following the app's activities. Call it once
     * from Application.onCreate, before the first activity starts.
     */
    @MainThread
    public static AnalyticsLogger init(@NonNull AnalyticsConfig config, AnalyticInterceptor... interceptors) {
        instance = new AnalyticsLogger(config, interceptors);
        return instance;
    }

    /**
     * Returns null until init has run.
     */
    @Nullable
    public static AnalyticsLogger getInstance() {
        return instance;
    }

    /**
     * Writes an event triggered by the user to the config's UI destinations. The interceptors see
     * the event first and may change its property or clear entries of the destination array.
     */
    public void logUIEvent(@NonNull String event, @Nullable Property property) {
        // Cloned because interceptors may clear entries; the config's array must stay whole for
        // later events. allPlatforms already returns a new array.
        Class<? extends AbsAnalytics>[] destinations = config.uiDestinations != null
                ? config.uiDestinations.clone() : allPlatforms();
        for (AnalyticInterceptor interceptor : interceptors) {
            interceptor.beforeWrite(destinations, event, property);
        }
        if (isDebug()) {
            L.d(TAG, event + " " + property);
        }
        for (Class<? extends AbsAnalytics> destination : destinations) {
            // A null entry is a destination an interceptor cleared. A class with no platform in
            // the map is skipped.
            AbsAnalytics platform = destination == null ? null : config.platformsMap.get(destination);
            if (platform != null) {
                platform.onEvent(event, true, property);
            }
        }
    }

    @WorkerThread
    @Override
    public UserProperty getUserProperty() {
        return userStateLogger.getUserProperty();
    }

    @Override
    public Application getApp() {
        return config.provideApp();
    }

    @Override
    public boolean isDebug() {
        return config.isDebug();
    }

    private void startSession(String launchSource) {
        // elapsedRealtime does not change with the wall clock and counts deep sleep, so a duration
        // cannot be negative.
        sessionStartTime = SystemClock.elapsedRealtime();
        for (SessionLifecycleAnalytics platform : sessionPlatforms) {
            platform.onSessionStart(launchSource);
        }
        // Runs after the platforms have opened the session, so the enter event falls inside it.
        if (config.appEnterAction != null) {
            config.appEnterAction.call(this, launchSource);
        }
        // Regenerated once a session, so values that changed while in the background (device id,
        // free storage) reach the platforms.
        userStateLogger.onUserPropertyReset();
    }

    private void endSession() {
        // Duration in milliseconds of the session that is ending.
        long duration = SystemClock.elapsedRealtime() - sessionStartTime;
        // The stay event is logged before the platforms close the session, so it goes out with
        // the upload a session end forces.
        if (config.appExitAction != null) {
            config.appExitAction.call(this, duration);
        }
        for (SessionLifecycleAnalytics platform : sessionPlatforms) {
            platform.onSessionEnd(duration);
        }
    }

    /**
     * A generic array cannot be created directly, so a raw Class array is returned unchecked.
     */
    @SuppressWarnings("unchecked")
    private Class<? extends AbsAnalytics>[] allPlatforms() {
        return config.platformsMap.keySet().toArray(new Class[0]);
    }
}
