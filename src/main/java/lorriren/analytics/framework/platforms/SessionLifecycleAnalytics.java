/*
 * Callbacks for session start, launch source changes, and session end with its duration.
 */
package lorriren.analytics.framework.platforms;

public interface SessionLifecycleAnalytics {

    void onSessionStart(String launchFrom);

    void onLaunchSourceChange(String launchFrom);

    void onSessionEnd(long duration);
}
