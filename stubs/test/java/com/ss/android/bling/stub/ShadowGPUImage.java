package com.ss.android.bling.stub;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Stand-in for the GPU (a device, not rebuilt here): Robolectric leaves EGL/GLES as no-ops, so
 * GPUImage's render call hands back a copy of its input and records the filter it was asked to
 * render with. The app's filter chains are still created, set up and released as on a phone.
 * Registered for the start command and the tests in robolectric.properties.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {

    /** The filters rendered so far, in order, for the tests to read. */
    public static final List<GPUImageFilter> RENDERED = new ArrayList<>();

    @RealObject
    private GPUImage realGPUImage;

    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    /**
     * This returns an unfiltered copy, unlike GPUImage, which renders the bitmap through its
     * filter.
     */
    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        RENDERED.add(ReflectionHelpers.getField(realGPUImage, "mFilter"));
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
