/*
 * Callbacks for a platform tracking entry into and exit from named pages.
 */
package lorriren.analytics.framework.platforms;

public interface PageLifecycleAnalytics {

    void onPageEnter(String page);

    void onPageExit(String page);
}
