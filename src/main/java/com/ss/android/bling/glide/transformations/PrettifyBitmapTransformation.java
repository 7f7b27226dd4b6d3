/*
 * Glide bitmap transformation that applies the filter chosen by prettify.id at strength
 * prettify.fi, optionally followed by face beautification at strength prettify.bi, rendered
 * through a lazily created GPUImage. The input is made even in width and converted to ARGB_8888
 * when needed before filtering, and the filter is released once applied. The version 2 and
 * prettify's hashCode form the cache identity.
 */
package com.ss.android.bling.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.ss.android.bling.editor.filters.GPUImageFilterTools;
import com.ss.android.bling.editor.filters.GPUImageFilterUtils;

import lorriren.model.data.Prettify;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import solid.util.BitmapUtils;

public class PrettifyBitmapTransformation extends SimpleBitmapTransformation {
  private final Prettify prettify;
  private final Context context;
  private static final String TAG = "PrettifyBitmapTransformation";
  private GPUImage gpuImage;

  public PrettifyBitmapTransformation(Context context, @NonNull Prettify prettify) {
    super(context);
    this.context = context;
    this.prettify = prettify;
  }

  @Override protected String getIdentity() {
    return prettify == null ? "prettify" : "prettify-" + prettify.hashCode();
  }

  @Override protected int getVersion() {
    return 2;
  }

  @Override protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
      int outWidth, int outHeight) {
    Bitmap finalPrettify;
    // A null Prettify passes the input through untouched.
    if (prettify == null) {
      finalPrettify = toTransform;
    } else {
      if (gpuImage == null) {
        synchronized (this) {
          if (gpuImage == null) {
            gpuImage = new GPUImage(context);
          }
        }
      }

      GPUImageFilter appliedFilter;

      Bitmap bitmap = BitmapUtils.ensureBitmapWidthIsEven(toTransform);

      long currentTime = System.currentTimeMillis();
      GPUImageFilterTools.FilterType filterType = GPUImageFilterTools.FilterType.getFilter(prettify.id);
      GPUImageFilter gpuImageFilter;
      Bitmap argbBitmap = bitmap;
      // Other configs are copied into an immutable ARGB_8888 bitmap; an ARGB_8888 input is used as
      // is.
      if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
        argbBitmap = bitmap.copy(Bitmap.Config.ARGB_8888,false);
      }

      // AUTO_BEAUTY is built from the bitmap itself, while other types are built only from id and
      // fi.
      if (filterType == GPUImageFilterTools.FilterType.AUTO_BEAUTY) {
        gpuImageFilter = GPUImageFilterUtils.getAutoBeauty(context, argbBitmap, prettify.fi);
      } else {
        gpuImageFilter =
            GPUImageFilterTools.createFilterForType(context,filterType, prettify.id, prettify.fi);
      }

      // A positive bi adds face beautification on top; zero or a negative value skips it.
      if (prettify.bi > 0) {
        // A group filter is nested in a new group headed by a pass-through filter before
        // beautification is added; a single filter goes on as is.
        if (gpuImageFilter instanceof GPUImageFilterGroup) {
          GPUImageFilter normalFilter = new GPUImageFilter();
          GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
          filterGroup.addFilter(normalFilter);
          filterGroup.addFilter(gpuImageFilter);
          gpuImageFilter = filterGroup;
        }
        appliedFilter =
            GPUImageFilterUtils.addFaceBeautificationFilter(gpuImageFilter, prettify.bi);
      } else {
        appliedFilter = gpuImageFilter;
      }
      finalPrettify = GPUImageFilterUtils.applyFilterAndReleaseFilter(gpuImage, appliedFilter,argbBitmap,false);
      Log.d("TimeMeasure", "prettify transform = " + (System.currentTimeMillis() - currentTime));
    }

    return finalPrettify;
  }
}
