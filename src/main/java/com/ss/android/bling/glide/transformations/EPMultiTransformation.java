/*
 * Glide multi-transformation that also forwards prepare and clear to each member that implements
 * LifecycleTransformation, and logs how long the combined transform takes. It keeps its own
 * reference to the members for these lifecycle calls, so both constructors store what they pass to
 * super.
 */
package com.ss.android.bling.glide.transformations;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.util.Arrays;
import java.util.Collection;

public class EPMultiTransformation<T> extends MultiTransformation<T>
    implements LifecycleTransformation {
  private final Collection<? extends Transformation<T>> transformations;

  @SafeVarargs public EPMultiTransformation(Transformation<T>... transformations) {
    super(transformations);
    // Arrays.asList wraps the varargs array without copying, so this list iterates the same
    // members the parent got.
    this.transformations = Arrays.asList(transformations);
  }

  public EPMultiTransformation(Collection<? extends Transformation<T>> transformations) {
    super(transformations);
    this.transformations = transformations;
  }

  @Override
  public void prepare() {
    // Members that do not implement LifecycleTransformation are skipped.
    for (Transformation<T> transformation : transformations) {
      if (transformation instanceof LifecycleTransformation) {
        ((LifecycleTransformation) transformation).prepare();
      }
    }
  }

  @Override
  public void clear() {
    for (Transformation<T> transformation : transformations) {
      if (transformation instanceof LifecycleTransformation) {
        ((LifecycleTransformation) transformation).clear();
      }
    }
  }

  @Override
  public Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
    final long start = System.currentTimeMillis();
    Log.d("TimeMeasure", "start transform = " + start);
    // Members are applied in order by the parent; this override only adds the elapsed milliseconds
    // to the log.
    Resource<T> result = super.transform(context, resource, outWidth, outHeight);
    Log.d("TimeMeasure", "transform taks = " + (System.currentTimeMillis() - start));
    return result;
  }
}
