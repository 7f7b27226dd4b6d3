/*
 * A map filter configured only by the map bitmap it is given.
 */
package com.ss.android.bling.editor.filters;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImageLarkFilter extends GPUImageMapFilter {
  public GPUImageLarkFilter(Context context, Bitmap mapBitmap) {
    super(context, mapBitmap);
  }
}
