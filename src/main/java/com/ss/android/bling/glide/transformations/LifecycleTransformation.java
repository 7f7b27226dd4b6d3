/*
 * Contract for transformations that acquire resources in prepare before a load and release them in
 * clear after it.
 */
package com.ss.android.bling.glide.transformations;

public interface LifecycleTransformation {
  void prepare();

  void clear();
}
