/*
 * Glide bitmap transformation that detects faces, then runs a GPU filter chain that reshapes eyes
 * and face and applies auto face beautification at the Beautify intensity. transform does this
 * through detectFace, which fills the landmarks array and faceCount, and advanceFiltersProcess,
 * which reads them, so the two must run in that order on one instance. With caching on, results
 * are read from and stored in FaceBeautificationCache by intensity. When a Beautify is set, Glide
 * receives a mutable copy, never the cached bitmap itself.
 */
package com.ss.android.bling.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.ss.android.bling.editor.filters.GPUImageEnlargeEyesAndFacialLiftMuliFaceFilter;
import com.ss.android.bling.editor.filters.GPUImageFilterUtils;
import com.ss.android.bling.editor.util.BeautyUtils;

import lorriren.model.data.Beautify;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import solid.util.BitmapUtils;

public class FaceBeautificationTransformation extends SimpleBitmapTransformation {
    public final static int FACE_COUNT = 40;
    public final static int LAND_MARKS_COUNT = 1360;
    private final Beautify beautify;
    private final Context context;
    /**
     * Face count from the latest detectFace, read by advanceFiltersProcess.
     */
    private int faceCount;
    /**
     * Created on the first transform and reused; each call replaces its filter.
     */
    private GPUImage gpuImage;
    private boolean isEnableCache = false;
    /**
     * Zeroed before each detection and filled by BeautyUtils.faceAlignment along with landmarks.
     */
    private float[] faceArray = new float[FACE_COUNT];
    private float[] landmarks = new float[LAND_MARKS_COUNT];

    public FaceBeautificationTransformation(Context context, @NonNull Beautify beautify, boolean isEnableCache) {
        super(context);
        this.context = context;
        this.beautify = beautify;
        this.isEnableCache = isEnableCache;
    }

    @Override protected String getIdentity() {
        // The identity depends only on beautify's hashCode, not on isEnableCache, so instances
        // that differ only in caching share a disk cache key.
        return beautify == null ? "beautify" : "beauty-" + beautify.hashCode();
    }

    @Override protected int getVersion() {
        return 0;
    }

    @Override protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                                         int outWidth, int outHeight) {
        Bitmap result;
        // A null Beautify passes the input through untouched.
        if (beautify == null) {
            result = toTransform;
        } else {
            if (gpuImage == null) {
                synchronized (this) {
                    if (gpuImage == null) {
                        gpuImage = new GPUImage(context);
                    }
                }
            }
            // The filters get a bitmap of even width; the cache lookup and all later steps use
            // this bitmap.
            Bitmap bitmapOrigin = BitmapUtils.ensureBitmapWidthIsEven(toTransform);
            Bitmap bitmapFinal = null;

            if (isEnableCache) {
                bitmapFinal = FaceBeautificationCache.getBeautyFromCache(
                    bitmapOrigin, beautify.intensity);
                if (bitmapFinal != null && !bitmapFinal.isRecycled()) {
                    Log.d("transformation", "hit FaceBeautificationCache");
                    // A mutable copy is returned so the cached bitmap stays owned by the cache.
                    return bitmapFinal.copy(bitmapFinal.getConfig(), true);
                }
            }

            long startTime = System.currentTimeMillis();
            // Must precede advanceFiltersProcess, which builds control points from the landmarks
            // and faceCount set here.
            faceCount = detectFace(bitmapOrigin);
            Log.d("TimeMeasure",
                "beautify detect face step 1 = " + (System.currentTimeMillis() - startTime));

            startTime = System.currentTimeMillis();
            bitmapFinal = advanceFiltersProcess(bitmapOrigin, beautify.intensity);

            if (isEnableCache) {
                // The cache keeps bitmapFinal itself; the copy made below is what Glide receives.
                FaceBeautificationCache.setBeautyFromCache(bitmapOrigin, beautify.intensity,
                    bitmapFinal);
            }

            Log.d("TimeMeasure", "beautify transform = " + (System.currentTimeMillis() - startTime));

            result = bitmapFinal.copy(bitmapFinal.getConfig(), true);
        }
        return result;
    }

    /**
     * Returns the number of faces found and also stores it in faceCount; only faceArray is zeroed
     * beforehand.
     */
    private int detectFace(Bitmap bitmap) {
        for (int i = 0; i < faceArray.length; i++) {
            faceArray[i] = 0;
        }
        faceCount = BeautyUtils.faceAlignment(context, bitmap, faceArray,
            landmarks);
        return faceCount;
    }

    private Bitmap advanceFiltersProcess(Bitmap bitmap, float beautyIntensity) {
        // Control points come from the landmarks found by detectFace, scaled to this bitmap's
        // width and height.
        float[] controlPoints =
            GPUImageEnlargeEyesAndFacialLiftMuliFaceFilter.getControlPts(landmarks, bitmap.getWidth(),
                bitmap.getHeight(), faceCount);

        GPUImageFilter eyeFacialLiftFilter =
            new GPUImageEnlargeEyesAndFacialLiftMuliFaceFilter(controlPoints, 0.05f, 0.99f, 0.985f,
                bitmap.getWidth(), bitmap.getHeight());
        // Filters run in the order added: reshaping, a pass-through GPUImageFilter, then auto face
        // beautification.
        GPUImageFilterGroup gpuGroupFilter = new GPUImageFilterGroup();
        gpuGroupFilter.addFilter(eyeFacialLiftFilter);
        gpuGroupFilter.addFilter(new GPUImageFilter());
        gpuGroupFilter.addFilter(GPUImageFilterUtils.getAutoFaceBeauty(context, bitmap, beautyIntensity));
        // 设置GPUImage 滤镜组合
        gpuImage.setFilter(gpuGroupFilter);

        Bitmap bitmapFinal = gpuImage.getBitmapWithFilterApplied(bitmap);

        // The group is released right after rendering, since a new group is built on each call.
        GPUImageFilterUtils.releaseFilter(gpuGroupFilter);

        return bitmapFinal;
    }
}
