/*
 * Contract for an analytics platform: it is set up on create and released on destroy, and in
 * between it receives each event with a UI flag and optional properties.
 */
package lorriren.analytics.framework.platforms;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import lorriren.analytics.framework.entities.Property;

public interface AbsAnalytics {

    void onCreate(AnalyticsContext context);

    void onDestroy(AnalyticsContext context);

    void onEvent(@NonNull String event, boolean isUIEvent, @Nullable Property eventProperty);
}
