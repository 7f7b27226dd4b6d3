/*
 * Contract for producing the editor's filter tag list, its default tag id, and a GPU filter for a
 * given tag and optional mask bitmap.
 */
package com.ss.android.bling.editor.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Builds GPU filters from filter tags.
 */
public interface FilterFactory {
  @NonNull List<String> buildFilters();

  long getDefaultFilterTagId();

  GPUImageFilter buildFilter(Context context, String filterTag, Bitmap maskBitmap);
}
