/*
 * Joins several completion callbacks into one: each forked callback is tracked in a set, and when
 * a report leaves the set empty, the origin callback receives the origin URL and the AND of all
 * reported results.
 */
package com.ss.android.bling.schema.internal;

import java.util.HashSet;
import java.util.Set;

public class ChainCallback {

  private final Set<ActionCallback> dependentCallbacks = new HashSet<>();
  private final ActionCallback originCallback;
  private final String originActionUrl;
  private boolean originSucceed = true;

  public ChainCallback(ActionCallback originCallback, String originActionUrl) {
    this.originCallback = originCallback;
    this.originActionUrl = originActionUrl;
  }

  public ActionCallback forkDependentCallback() {
    ActionCallback callback = new ActionCallback() {
      @Override public void onComplete(String actionUrl, boolean succeed) {
        onDependentComplete(this, succeed);
      }
    };
    dependentCallbacks.add(callback);
    return callback;
  }

  private void onDependentComplete(ActionCallback callback, boolean succeed) {
    // Removing first makes a repeated report from the same fork a no-op, so each fork is counted
    // only once.
    boolean dependent = dependentCallbacks.remove(callback);
    if (dependent) {
      originSucceed = originSucceed && succeed;
      if (dependentCallbacks.isEmpty() && originCallback != null) {
        originCallback.onComplete(originActionUrl, originSucceed);
      }
    }
  }
}
