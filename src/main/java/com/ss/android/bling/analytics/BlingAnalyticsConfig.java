package com.ss.android.bling.analytics;

import android.app.Application;
import android.support.annotation.MainThread;

import com.ss.android.bling.analytics.entities.UserPropertyGenerator;
import com.ss.android.bling.api.Api;

import lorriren.analytics.framework.AnalyticsLogger;
import lorriren.analytics.framework.entities.AnalyticsConfig;
import lorriren.analytics.framework.entities.AnalyticsUtil;
import lorriren.analytics.framework.entities.UserProperty;
import lorriren.analytics.framework.interceptors.SplitStatKeyInterceptor;
import lorriren.analytics.framework.platforms.AbsAnalytics;
import lorriren.analytics.journal.JournalAnalytics;
import lorriren.analytics.umeng.UmengAnalytics;
import lorriren.model.AppModel;
import lorriren.presentation.Constants;

import rx.functions.Func0;

/**
 * The app's analytics setup: every UI event goes to the journal (uploaded to the app's server)
 * and to the statistics SDK, and the user properties come from UserPropertyGenerator.
 */
public abstract class BlingAnalyticsConfig extends AnalyticsConfig {

    public static final String STATS_APP_KEY = "YOUR_STATS_APP_KEY";

    /**
     * Builds the config and starts the analytics logger with it. Call once from
     * Application.onCreate, after the app model and the api exist.
     */
    @MainThread
    public static AnalyticsLogger init(Application app, boolean debug, AppModel appModel, Api api) {
        // SplitStatKeyInterceptor is what splits the pushKey property that AnalyticKit's push
        // events carry.
        return AnalyticsLogger.init(create(app, debug, appModel, api), new SplitStatKeyInterceptor());
    }

    public static BlingAnalyticsConfig create(Application app, boolean debug, AppModel appModel, Api api) {
        // AnalyticsConfig calls the provide methods from its constructor, before a subclass's own
        // fields are assigned. The values captured by this anonymous class are already set then,
        // so they stand in for fields.
        return new BlingAnalyticsConfig() {
            @Override
            public Application provideApp() {
                return app;
            }

            @Override
            public boolean isDebug() {
                return debug;
            }

            @Override
            protected AbsAnalytics[] providePlatforms() {
                // Keep this list and provideUIDestinations in step: UI events going to both
                // platforms rests on each naming the same two classes.
                return new AbsAnalytics[]{
                        new JournalAnalytics(appModel, api),
                        new UmengAnalytics(STATS_APP_KEY, Constants.channel)
                };
            }
        };
    }

    /**
     * Declared on the abstract class, so every config made by create routes UI events to the same
     * platforms.
     */
    @Override
    protected Class<? extends AbsAnalytics>[] provideUIDestinations() {
        return AnalyticsUtil.toArray(JournalAnalytics.class, UmengAnalytics.class);
    }

    @Override
    protected Func0<UserProperty> provideUserPropertyGenerator() {
        // Each call gives a new generator.
        return new UserPropertyGenerator();
    }
}
