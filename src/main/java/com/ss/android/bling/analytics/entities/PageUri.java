package com.ss.android.bling.analytics.entities;

/**
 * Identifies a page for PageLifecycleCallbacks.
 */
public interface PageUri {
}
