/*
 * Pre-write hook: an implementation can inspect the target platform classes and change an event's
 * properties before the event is written.
 */
package lorriren.analytics.framework.interceptors;

import lorriren.analytics.framework.entities.Property;
import lorriren.analytics.framework.platforms.AbsAnalytics;

public interface AnalyticInterceptor {

    /**
     * 供预处理。
     * @param platforms 可写的平台
     */
    void beforeWrite(Class<? extends AbsAnalytics>[] platforms, String eventName, Property eventProperty);
}
