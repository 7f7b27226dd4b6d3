/*
 * Static helpers that build the app's multi-stage GPUImage filter chains, decode raw-resource
 * lookup bitmaps, and free the bitmaps held by filters. The auto-beauty builders read pixel
 * statistics or raw tables and configure concrete filters with them. They return a
 * GPUImageFilterGroup whose stages run in the order they were added. applyFilterAndReleaseFilter
 * renders one bitmap through a filter and then walks the filter tree with releaseFilter. After
 * that call, a filter holding lookup bitmaps cannot be applied again.
 */
package com.ss.android.bling.editor.filters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ss.android.bling.R;

import lorriren.xeditor.filter.CDFLibrary;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

import solid.util.IOUtils;

public class GPUImageFilterUtils {
  public static final float FILTER_INTENSITY = 0.25f;
  public static final float FILTER_LOOKUP_INTENSITY = 0.85f;
  public static final float FILTER_FACE_BEAUTY_INTENSITY = 0.6f;

  private GPUImageFilterUtils() {
  }

  /**
   * Uses FILTER_INTENSITY (0.25) as the smoothing strength.
   */
  public static GPUImageFilterGroup addFaceBeautificationFilter(GPUImageFilter other) {
    return addFaceBeautificationFilter(other, FILTER_INTENSITY);
  }

  public static GPUImageFilterGroup addFaceBeautificationFilter(GPUImageFilter other,
      float intensity) {
    GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
    // The beautification stage is added first, so the caller's filter works on the already
    // smoothed image.
    filterGroup.addFilter(getFaceBeautificationFilter(intensity));
    filterGroup.addFilter(other);

    return filterGroup;
  }

  public static GPUImageFaceBeautificationFilter getFaceBeautificationFilter(float intensity) {
    GPUImageFaceBeautificationFilter faceBeautificationFilter =
        new GPUImageFaceBeautificationFilter();
    faceBeautificationFilter.setSmoothStrength(intensity);
    return faceBeautificationFilter;
  }

  public static GPUImageFilterGroup getAutoFaceBeauty(Context context, Bitmap bitmap,
      float intensity) {
    // One-element arrays act as out-parameters that the native call fills with the image's maximum
    // and minimum luminance.
    int[] maxlum = new int[1];
    int[] minlum = new int[1];
    CDFLibrary.GetImageMaxMinLum(bitmap, maxlum, minlum);
    GPUImageAContrastFilter aContrastFilter = new GPUImageAContrastFilter(maxlum[0], minlum[0]);
    GPUImageLookupFixFilter lookupFilter = new GPUImageLookupFixFilter(intensity);
    lookupFilter.setBitmap(decodeRawResource(context, R.raw.t047l));
    // The saturation amount is truncated to an int, e.g. an intensity of 0.6 gives (int) 6.0 = 6,
    // and 0.25 gives (int) 2.5 = 2.
    GPUImageNaturalSaturationFilter satFilter =
        new GPUImageNaturalSaturationFilter((int) (10 * intensity));
    satFilter.setBitmap(decodeRawResource(context, R.raw.naturalsaturationtable));

    // Two identically configured instances are chained, so the beautification pass is applied
    // twice in a row.
    GPUImageFaceBeautificationT1Filter beautificationT1Filter =
        new GPUImageFaceBeautificationT1Filter(720, 1080, intensity, 13, 1.3f);
    GPUImageFaceBeautificationT1Filter beautificationT1Filter1 =
        new GPUImageFaceBeautificationT1Filter(720, 1080, intensity, 13, 1.3f);

    // Stage order: colour lookup, saturation, two beautification passes, then the contrast stretch
    // computed from the source bitmap's luminance range.
    GPUImageFilterGroup filter = new GPUImageFilterGroup();
    filter.addFilter(lookupFilter);
    filter.addFilter(satFilter);
    filter.addFilter(beautificationT1Filter);
    filter.addFilter(beautificationT1Filter1);
    filter.addFilter(aContrastFilter);

    return filter;
  }

  public static GPUImageFilterGroup getAutoBeauty(Context context, Bitmap bitmap,
      float intensity) {
    //高斯模糊+融合
    GPUImageDesaturationFilter desaturationFilter = new GPUImageDesaturationFilter(0.0f);
    GPUImageInvertFilter invertFilter = new GPUImageInvertFilter();
    // Direction type 1 blurs along Y and type 0 along X; together the two passes form a separable
    // 2D blur. The step size comes from the 360 x 540 nominal size.
    GPUImageGaussianBlurVHFilter verticalBlurFilter = new GPUImageGaussianBlurVHFilter(20, 10.0f, 360, 540, 1,
        1.0f);
    GPUImageGaussianBlurVHFilter horizontalBlurFilter = new GPUImageGaussianBlurVHFilter(20, 10.0f, 360, 540, 0,
        1.0f);
    // The blend stage receives the original, unfiltered bitmap, so it can combine it with the
    // inverted and blurred result of the earlier stages.
    GPUImageBlendChainAFilter blendFilter = new GPUImageBlendChainAFilter(intensity);
    blendFilter.setBitmap(bitmap, false);
    // The contrast-map level is truncated to an int, e.g. an intensity of 0.5 gives (int) 7.5 = 7.
    GPUImageBCMapFilter contrastMapFilter =
        new GPUImageBCMapFilter(context, (int) (15 * intensity), decodeRawResource(context, R.raw.bmapfix));
    GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup();
    gpuImageFilterGroup.addFilter(desaturationFilter);
    gpuImageFilterGroup.addFilter(invertFilter);
    gpuImageFilterGroup.addFilter(verticalBlurFilter);
    gpuImageFilterGroup.addFilter(horizontalBlurFilter);
    gpuImageFilterGroup.addFilter(blendFilter);
    gpuImageFilterGroup.addFilter(contrastMapFilter);

    return gpuImageFilterGroup;
  }

  public static Bitmap decodeRawResource(Context context, int rawResource) {
    Resources resources = context.getResources();
    InputStream in;
    in = resources.openRawResource(rawResource);
    // The stream is closed once decoded; the result is null if the resource cannot be decoded.
    try {
      return BitmapFactory.decodeStream(in);
    } finally {
      IOUtils.close(in);
    }
  }

  /**
   * Null input is ignored. Groups recurse into their children. Other filters release only the
   * bitmaps they hold and keep their GL state.
   */
  public static void releaseFilter(GPUImageFilter filter) {
    if (filter == null) {
      return;
    }

    if (filter instanceof GPUImageFilterGroup) {
      releaseFilter((GPUImageFilterGroup) filter);
    } else if (filter instanceof GPUImageMultiInputFilter) {
      ((GPUImageMultiInputFilter) filter).recycleBitmaps();
    } else if (filter instanceof GPUImageTwoInputFilter) {
      ((GPUImageTwoInputFilter) filter).recycleBitmap();
    }
  }

  public static void releaseFilter(GPUImageFilterGroup filter) {
    if (filter.getFilters() == null) {
      return;
    }

    // Recursion reaches nested groups to any depth, because each child goes back through the
    // dispatching overload.
    for (GPUImageFilter sub : filter.getFilters()) {
      releaseFilter(sub);
    }
  }

  /**
   * The filter is installed, the bitmap is rendered, and then every bitmap the filter holds is
   * released. The timings are logged relative to a single start time, so the second log line is
   * cumulative.
   */
  public static Bitmap applyFilterAndReleaseFilter(GPUImage gpuImage, GPUImageFilter filter,
      Bitmap bitmap, boolean recycle) {
    gpuImage.setFilter(filter);
    long start = System.currentTimeMillis();
    Bitmap result = gpuImage.getBitmapWithFilterApplied(bitmap);
    if (recycle) {
      // When recycle is true, the input bitmap is unusable after this call; only the returned
      // bitmap remains valid.
      bitmap.recycle();
    }
    Log.d("TimeMeasure", "apply filter = " + (System.currentTimeMillis() - start));
    releaseFilter(filter);
    Log.d("TimeMeasure", "release filter = " + (System.currentTimeMillis() - start));
    return result;
  }
}
