/*
 * Action taking a completion callback; the plain act delegates with a no-op callback, so
 * subclasses implement only the callback form.
 */
package com.ss.android.bling.schema.internal;

import android.content.Context;

public abstract class AsyncAction extends Action {

  private static final ActionCallback EMPTY_CALLBACK = (url, succeed) -> {};

  @Override public final boolean act(Context context, String url, Param params) {
    return act(context, url, params, EMPTY_CALLBACK);
  }

  public abstract boolean act(Context context, String url, Param params, ActionCallback callback);
}
