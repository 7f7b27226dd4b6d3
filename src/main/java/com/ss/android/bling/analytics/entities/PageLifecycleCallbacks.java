/*
 * Callback pair receiving a PageUri when a page is entered or exited.
 */
package com.ss.android.bling.analytics.entities;

public interface PageLifecycleCallbacks {
    void onPageEnter(PageUri pageUri);

    void onPageExit(PageUri pageUri);
}
