/*
 * Renders the beauty effect for a bitmap and keeps the face count of the last detection. process
 * chooses by intensity: outside 0 to 1 the input is returned untouched, up to 0.05 faces are only
 * detected and the input returned, and above that faces are detected and either a plain
 * auto-beauty filter group or a landmark-driven face-reshaping group is applied. beautyBitmap
 * wraps process in a deferred Observable, and beautyBitmapSync calls it directly. processedBitmap
 * and faceCount are shared with BeautyPlugin for the contrast view and analytics, while process
 * and detectFace lock the instance around the shared GPUImage and detection buffers.
 */
package com.ss.android.bling.editor.plugins;

import android.content.Context;
import android.graphics.Bitmap;

import com.ss.android.bling.editor.filters.GPUImageEnlargeEyesAndFacialLiftMuliFaceFilter;
import com.ss.android.bling.editor.filters.GPUImageFilterUtils;
import com.ss.android.bling.editor.util.BeautyUtils;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import rx.Observable;
import rx.Subscriber;

import solid.util.L;

public class BeautyPresenter {

    /**
     * Sizes of the face and landmark buffers that face alignment fills.
     */
    public static final int FACE_COUNT = 40;
    public static final int LAND_MARKS_COUNT = 1360;

    private Context context;
    /**
     * Filled by detectFace; landmarks then feed the control points for face reshaping.
     */
    private float[] faceArray = new float[FACE_COUNT];
    private float[] landmarks = new float[LAND_MARKS_COUNT];
    private boolean isSelfie;

    private GPUImage gpuImage;
    private Bitmap originalBitmap;
    /**
     * Latest render result, read by BeautyPlugin for the contrast view; for low intensities it is
     * the input bitmap itself.
     */
    private Bitmap processedBitmap;
    /**
     * Count from the most recent detection, whichever path ran it.
     */
    private int faceCount;

    public BeautyPresenter(Context context, boolean isSelfie) {
        // Initialisation is only started here, asynchronously.
        BeautyUtils.initAsync(context);
        this.context = context;
        this.isSelfie = isSelfie;
    }

    public void release() {

    }

    public void setNeedRedetectFace(boolean redetect) {
    }

    public int getFaceCount() {
        return faceCount;
    }

    /**
     * Nothing runs until subscription, and each subscription renders again; any throwable is
     * routed to onError.
     */
    public Observable<Bitmap> beautyBitmap(final Bitmap bitmap, final float intensity) {
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                try {
                    // Stored even when process returns the input unchanged, so the contrast view
                    // then shows the same image twice.
                    processedBitmap = process(bitmap, intensity);
                    subscriber.onNext(processedBitmap);
                    subscriber.onCompleted();
                } catch (Throwable throwable) {
                    subscriber.onError(throwable);
                }
            }
        });
    }

    public Bitmap beautyBitmapSync(Bitmap bitmap, float intensity) {
        Bitmap result = bitmap;
        try {
            // Below 0.05 only faces are counted and the input is returned; exactly 0.05 goes to
            // process, which also returns the input after detection.
            if (intensity < 0.05f) {
                faceCount = detectFace(bitmap);
            } else {
                result = process(bitmap, intensity);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // A failure yields null rather than the input bitmap.
            result = null;
        }
        return result;
    }

    public Bitmap getProcessedBitmap() {
        return processedBitmap;
    }

    private synchronized Bitmap process(Bitmap bitmap, float intensity) {
        // Made here, under the lock, for both paths: a confirm may come before any async render.
        if (gpuImage == null) {
            gpuImage = new GPUImage(context);
        }
        Bitmap result = bitmap;
        // Intensities below 0 or above 1 skip detection and filtering and leave faceCount and
        // processedBitmap as they were.
        if (!(intensity < 0 || intensity > 1)) {
            if (intensity <= 0.05f) {
                originalBitmap = bitmap;
                processedBitmap = originalBitmap;
                faceCount = detectFace(originalBitmap);
                result = processedBitmap;
            } else {
                faceCount = detectFace(bitmap);
                L.d("BeautyPresenter", "face count = " + faceCount);
                // A selfie with no detected face still goes through the face-reshaping group, with
                // a face count of 0.
                if (faceCount <= 0 && !isSelfie) {
                    processedBitmap = basicFiltersProcess(bitmap, intensity);
                } else {
                    processedBitmap = advanceFiltersProcess(bitmap, intensity, faceCount);
                }
                result = processedBitmap;
            }
        }
        return result;
    }

    private synchronized int detectFace(Bitmap bitmap) {
        // Detection results are cleared so values from an earlier image cannot remain. Locked like
        // process, which reads the buffers this fills.
        for (int i = 0; i < faceArray.length; i++) {
            faceArray[i] = 0;
        }
        // Updates the field as well as returning the count.
        faceCount = BeautyUtils.faceAlignment(context, bitmap, faceArray, landmarks);
        return faceCount;
    }

    private Bitmap basicFiltersProcess(Bitmap originalBitmap, float intensity) {
        // The filter group is built for each call, set on the shared GPUImage and released after
        // rendering, so callers must hold the lock that process takes.
        GPUImageFilterGroup filters = GPUImageFilterUtils.getAutoBeauty(context, originalBitmap, intensity);
        gpuImage.setFilter(filters);
        Bitmap bitmap = gpuImage.getBitmapWithFilterApplied(originalBitmap);
        GPUImageFilterUtils.releaseFilter(filters);
        return bitmap;
    }

    private Bitmap advanceFiltersProcess(Bitmap originalBitmap, float intensity, int faceCount) {
        // Uses the landmarks from the detectFace call that just ran for this bitmap, so detection
        // must come first.
        float[] cpts = GPUImageEnlargeEyesAndFacialLiftMuliFaceFilter.getControlPts(landmarks,
                originalBitmap.getWidth(), originalBitmap.getHeight(), faceCount);
        GPUImageEnlargeEyesAndFacialLiftMuliFaceFilter faceTransFilter = new GPUImageEnlargeEyesAndFacialLiftMuliFaceFilter(
                cpts, 0.05f, 0.99f, 0.985f, originalBitmap.getWidth(), originalBitmap.getHeight());
        GPUImageFilterGroup beautyFilters = new GPUImageFilterGroup();
        beautyFilters.addFilter(faceTransFilter);
        beautyFilters.addFilter(new GPUImageFilter());
        beautyFilters.addFilter(GPUImageFilterUtils.getAutoFaceBeauty(context, originalBitmap, intensity));
        gpuImage.setFilter(beautyFilters);
        Bitmap bitmap = gpuImage.getBitmapWithFilterApplied(originalBitmap);
        GPUImageFilterUtils.releaseFilter(beautyFilters);
        return bitmap;
    }
}
