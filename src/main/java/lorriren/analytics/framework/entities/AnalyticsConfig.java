/*
 * Abstract configuration for the analytics framework. Subclasses supply the app, the debug flag,
 * platform instances, UI destination classes and a user property generator. The constructor calls
 * each provide method once and stores the results in final fields. Because these calls run inside
 * this constructor, overrides must not rely on fields that the subclass constructor sets. The
 * default actions turn app and page enter or exit into UI events named from LogConst.
 */
package lorriren.analytics.framework.entities;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import lorriren.analytics.framework.AnalyticsLogger;
import lorriren.analytics.framework.platforms.AbsAnalytics;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action2;
import rx.functions.Action3;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * 埋点初始化参数
 */
public abstract class AnalyticsConfig {

    /**
     * Keyed by runtime class, so a later platform of the same class replaces an earlier one.
     */
    public final Map<Class<? extends AbsAnalytics>, AbsAnalytics> platformsMap = new HashMap<>();
    public final Class<? extends AbsAnalytics>[] uiDestinations;
    public final Func0<UserProperty> userPropertyGenerator;
    public final Action2<AnalyticsLogger, String> appEnterAction;
    public final Action2<AnalyticsLogger, Long> appExitAction;

    public final Action3<AnalyticsLogger, String, Property> pageEnterAction;
    public final Action3<AnalyticsLogger, String, Long> pageExitAction;

    public abstract Application provideApp();

    public abstract boolean isDebug();

    protected abstract AbsAnalytics[] providePlatforms();

    protected abstract Class<? extends AbsAnalytics>[] provideUIDestinations();

    protected abstract Func0<UserProperty> provideUserPropertyGenerator();

    /**
     * Looks in the Intent extras first, then falls back to the launchSource query parameter of the
     * data URI.
     */
    public Func1<Intent, String> provideLaunchSourceExtractor() {
        return intent -> {
            if (intent == null) return null;

            Bundle bundle = intent.getExtras();
            // No extras reads the data URI alone.
            String launchSource = bundle == null
                    ? null : bundle.getString(LogConst.Extras.LAUNCH_SOURCE);
            if (TextUtils.isEmpty(launchSource)) {
                Uri uri = intent.getData();
                // Only hierarchical URIs can be queried; for opaque URIs or a missing URI the
                // result is null. For example, a URI whose query is launchSource=push yields
                // "push".
                if (uri != null && uri.isHierarchical()) {
                    launchSource = uri.getQueryParameter(LogConst.Extras.URI_KEY_LAUNCH_SOURCE);
                    if (TextUtils.isEmpty(launchSource)) {
                        return null;
                    } else {
                        return launchSource;
                    }
                }
                return null;
            }
            return launchSource;
        };
    }

    public AnalyticsConfig() {
        AbsAnalytics[] platforms = providePlatforms();
        // Missing platforms throw only in debug builds; otherwise the map is simply left empty.
        if (platforms == null || platforms.length == 0) {
            if (isDebug()) {
                throw new IllegalArgumentException("empty platforms");
            }
        } else {
            for (AbsAnalytics analytics : platforms) {
                platformsMap.put(analytics.getClass(), analytics);
            }
        }
        uiDestinations = provideUIDestinations();
        userPropertyGenerator = provideUserPropertyGenerator();

        appEnterAction = provideAppEnterAction();
        appExitAction = provideAppExitAction();

        pageEnterAction = providePageEnterAction();
        pageExitAction = providePageExitAction();
    }

    @Nullable
    protected Action2<AnalyticsLogger, String> provideAppEnterAction() {
        // The default ignores the launch source and logs APP_ENTER with no property.
        return (logger, launchSource)
                -> logger.logUIEvent(LogConst.Events.APP_ENTER, null);
    }

    @Nullable
    protected Action2<AnalyticsLogger, Long> provideAppExitAction() {
        return (logger, stayTime)
                -> logger.logUIEvent(LogConst.Events.APP_STAY,
                new Property().put(LogConst.Properties.STAY_TIME, stayTime));
    }

    @Nullable
    protected Action3<AnalyticsLogger, String, Property> providePageEnterAction() {
        // The event name is the page plus a suffix; for example, page "home" gives "home_enter".
        return (logger, page, property)
                -> logger.logUIEvent(page + "_" + LogConst.Events.ENTER, property);
    }

    @Nullable
    protected Action3<AnalyticsLogger, String,  Long> providePageExitAction() {
        // For example, page "home" gives "home_stay", with the stay time stored under stayTime.
        return (logger, page, stayTime)
                -> logger.logUIEvent(page + "_" + LogConst.Events.STAY,
                new Property().put(LogConst.Properties.STAY_TIME, stayTime));
    }
}
