/*
 * Base for one step of a route's action chain; calling next during act lets the following action
 * run.
 */
package com.ss.android.bling.schema.internal;

import android.content.Context;

public abstract class Action {

  private boolean goNext;

  public abstract boolean act(Context context, String url, Param params);

  protected void next() {
    goNext = true;
  }

  public boolean isGoNext() {
    return goNext;
  }

  public void setGoNext(boolean goNext) {
    this.goNext = goNext;
  }
}
