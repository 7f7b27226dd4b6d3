/*
 * Environment handed to platforms: the application, a debug flag, and user properties, which are
 * annotated for worker-thread access.
 */
package lorriren.analytics.framework.platforms;

import android.app.Application;
import android.support.annotation.WorkerThread;

import lorriren.analytics.framework.entities.UserProperty;

public interface AnalyticsContext {

    @WorkerThread
    UserProperty getUserProperty();

    Application getApp();

    boolean isDebug();
}
