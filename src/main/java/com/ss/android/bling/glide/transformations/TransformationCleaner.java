package com.ss.android.bling.glide.transformations;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 如果请求中transform产生了新的对象资源，需要在请求完成或者失败后由此清理
 */
public class TransformationCleaner<T> implements RequestListener<T> {
  /**
   * Request listener that calls clear on its transformation when the request ends either way, if
   * that transformation implements LifecycleTransformation; any other transformation is left
   * alone.
   */
  private final Transformation transformation;

  public TransformationCleaner(Transformation transformation) {
    this.transformation = transformation;
  }

  @Override
  public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target,
      boolean isFirstResource) {
    if (transformation instanceof LifecycleTransformation) {
      ((LifecycleTransformation) transformation).clear();
    }
    // Returning false leaves Glide to deliver the failure to the target as usual.
    return false;
  }

  @Override
  public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource,
      boolean isFirstResource) {
    if (transformation instanceof LifecycleTransformation) {
      ((LifecycleTransformation) transformation).clear();
    }
    // Returning false lets Glide hand the resource to the target as usual.
    return false;
  }
}
