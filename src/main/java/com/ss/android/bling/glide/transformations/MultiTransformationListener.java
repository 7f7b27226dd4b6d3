/*
 * Request listener that forwards each success or failure callback to several listeners in the
 * order given and reports the event as consumed if any of them consumed it.
 */
package com.ss.android.bling.glide.transformations;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Arrays;
import java.util.Collection;

public class MultiTransformationListener<T> implements RequestListener<T> {
  private final Collection<? extends RequestListener<T>> requestListeners;

  @SafeVarargs public MultiTransformationListener(RequestListener<T>... listeners) {
    // At least one listener is required; an empty list throws IllegalArgumentException.
    if (listeners.length < 1) {
      throw new IllegalArgumentException(
          "MultiTransformationListener must contain " + "at least one RequestListener");
    }
    requestListeners = Arrays.asList(listeners);
  }

  @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target,
      boolean isFirstResource) {
    boolean consume = false;
    for (RequestListener<T> requestListener : requestListeners) {
      // The non-short-circuit |= still calls every listener after one returns true; returns of
      // false, true, false give true.
      consume |= requestListener.onLoadFailed(e, model, target, isFirstResource);
    }
    return consume;
  }

  @Override public boolean onResourceReady(T resource, Object model, Target<T> target,
      DataSource dataSource, boolean isFirstResource) {
    boolean consume = false;
    for (RequestListener<T> requestListener : requestListeners) {
      // Same rule as for failures: all listeners run, and any true makes the result true.
      consume |= requestListener.onResourceReady(resource, model, target, dataSource, isFirstResource);
    }
    return consume;
  }
}
