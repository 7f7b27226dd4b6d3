/*
 * Runs once per process start to build the app-wide state: it publishes the instance, sets up the
 * presentation, request and Glide helpers, then creates the app-scoped beans and registers each
 * with BeanManager under a string name. Several beans share earlier ones: the activity monitor
 * goes to NotifySpirit and PushManager, and the single Api instance goes to UpdateModel,
 * PushManager and analytics. This is why the construction order matters. Finally, connectivity
 * broadcasts are routed to the network monitor for as long as the process lives.
 */
package com.ss.android.bling;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ss.android.bling.analytics.BlingAnalyticsConfig;
import com.ss.android.bling.api.Api;
import com.ss.android.bling.api.ApiCenter;
import com.ss.android.bling.beans.ActivityMonitor;
import com.ss.android.bling.beans.AppEventSpirit;
import com.ss.android.bling.beans.NetworkMonitor;
import com.ss.android.bling.beans.push.DefaultPushDataHandler;
import com.ss.android.bling.beans.push.NotifySpirit;
import com.ss.android.bling.beans.push.PushManager;
import com.ss.android.bling.beans.upgrade.UpdateModel;
import com.ss.android.bling.download.DownloadKit;
import com.ss.android.bling.schema.SchemaInitializer;
import com.ss.android.bling.utils.Config;
import com.ss.android.bling.utils.ImageMonitor;
import com.ss.android.bling.utils.LifeCycleMonitor;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;
import lorriren.presentation.BuildConfig;
import lorriren.presentation.PresentationApp;
import lorriren.presentation.glide.GlideUtils;
import lorriren.presentation.util.GenericRequestBuilder;
import lorriren.presentation.util.HttpUtils;

/**
 * The program's start: sets up the process-wide state and injects the beans, in dependency order.
 */
public class App extends Application {

    /**
     * Null until onCreate has run, so getInstance is only usable after the application has been
     * created.
     */
    private static App sInstance;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        // Assigned before anything else, so code reached from the rest of onCreate can already
        // find this instance through getInstance.
        sInstance = this;
        super.onCreate();
        PresentationApp.init(this, BuildConfig.DEBUG);
        GenericRequestBuilder.init(this, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE, null,
                getPackageName());
        GlideUtils.initGlide(this);

        BeanManager beans = BeanManager.getInstance();
        // Every bean below is registered in the App scope; the string names are how other code
        // looks them up.
        BeanManager.BeanScope scope = BeanManager.BeanScope.App;
        AppModel appModel = new AppModel(this, BuildConfig.APP_STATE_VERSION);
        beans.inject(scope, "app_model", appModel);
        ActivityMonitor activityMonitor = new ActivityMonitor(this);
        beans.inject(scope, "activity_monitor", activityMonitor);
        // Kept in a local so the connectivity receiver at the end of onCreate can call it
        // directly.
        final NetworkMonitor networkMonitor = new NetworkMonitor(this);
        beans.inject(scope, "network_monitor", networkMonitor);
        beans.inject(scope, "lifecycle_monitor", new LifeCycleMonitor(this));
        beans.inject(scope, "image_monitor", new ImageMonitor(this));
        beans.inject(scope, "schema_kit", SchemaInitializer.provideSchemaKit());
        Api api = new ApiCenter(Config.getApiHost(), Config.STATIC_HOST,
                HttpUtils.provideMediaImageHttpClient());
        beans.inject(scope, "api", api);
        beans.inject(scope, "update_model", new UpdateModel(api));
        beans.inject(scope, "download_kit", new DownloadKit());
        beans.inject(scope, "app_event_spirit", new AppEventSpirit());
        beans.inject(scope, "notify_spirit", new NotifySpirit(this, activityMonitor));
        PushManager pushManager = new PushManager(this, appModel, activityMonitor, api);
        // The data handler is attached before injection, so whoever fetches "push_spirit" gets a
        // fully configured manager.
        pushManager.setPushDataHandler(new DefaultPushDataHandler());
        beans.inject(scope, "push_spirit", pushManager);

        // Must come after the app model and the api exist, since the analytics journal is built
        // from both.
        BlingAnalyticsConfig.init(this, BuildConfig.DEBUG, appModel, api);

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each CONNECTIVITY_ACTION broadcast makes the monitor publish a change event to
                // its listeners.
                networkMonitor.publishNetworkChangeEvent();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
