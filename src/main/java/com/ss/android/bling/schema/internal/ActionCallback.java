/*
 * Receives the action URL and whether handling it succeeded.
 */
package com.ss.android.bling.schema.internal;

public interface ActionCallback {
  void onComplete(String actionUrl, boolean succeed);
}
