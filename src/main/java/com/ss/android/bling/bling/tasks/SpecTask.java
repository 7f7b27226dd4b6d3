/*
 * Loads an image from a URI through Glide with a transformation built asynchronously from a cover
 * spec, then saves the result as a JPEG in the share directory and emits that file together with
 * the drawable. doLoad requests the transformation, loadFinal starts the Glide request on the main
 * thread, and the request listener passes the drawable to writeFinalToFile. The base class
 * delivers success or failure to the subscriber. The stages before the request and before the
 * write check for cancellation, and the two timing fields hold elapsed milliseconds only once
 * their stage has finished.
 */
package com.ss.android.bling.bling.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ss.android.bling.glide.EPTransformations;
import com.ss.android.bling.glide.transformations.MultiTransformationListener;
import com.ss.android.bling.glide.transformations.TransformationCleaner;
import com.ss.android.bling.utils.PathUtils;

import lorriren.model.data.Card;
import lorriren.presentation.glide.GlideUtils;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import solid.rx.ObservableUtils;
import solid.util.BitmapUtils;

public final class SpecTask extends ImageLoadTask {
    private final Context context;
    private final int imageWidth, imageHeight;
    private final Card.CoverSpec spec;
    private final String specJson;
    private Uri uri;

    /**
     * Holds a start timestamp until loadFinal turns it into the milliseconds spent from doLoad
     * until the transformation was ready.
     */
    private long downloadTime;
    private long processingTime;

    public SpecTask(Context context, Uri uri, int imageWidth, int imageHeight, Card.CoverSpec spec, String specJson) {
        this.context = context;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.spec = spec;
        this.specJson = specJson;
        this.uri = uri;
    }

    @Override
    protected void doLoad() {
        downloadTime = System.currentTimeMillis();
        EPTransformations.fromAsync(context, spec, new FitCenter(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::loadFinal, this::onLoadFailed);
    }

    final void loadFinal(Transformation<Bitmap> transformation) {
        // If the subscriber unsubscribed while the transformation was being built, nothing is
        // loaded and downloadTime stays a raw timestamp.
        if (isCancelled()) return;
        downloadTime = System.currentTimeMillis() - downloadTime;
        // Both callbacks are empty because results are handled by the request listener; this
        // target only gives Glide the output size.
        Target<Drawable> target = new SimpleTarget<Drawable>(imageWidth, imageHeight) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {

            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @NonNull Transition<? super Drawable> transition) {
            }
        };
        RequestListener<Drawable> glideRequestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Passes Glide's failure to the subscriber; returning false still lets Glide
                // notify the target.
                SpecTask.this.onLoadFailed(e);
                return false;
            }

            @Override
            public boolean onResourceReady(@NonNull Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Elapsed time since the stamp that loadFinal set right after starting the
                // request.
                Log.d("TimeMeasure", "before write file = " + (System.currentTimeMillis() - processingTime));
                SpecTask.this.writeFinalToFile(resource);
                Log.d("TimeMeasure", "after write file = " + (System.currentTimeMillis() - processingTime));
                Log.d("TimeMeasure", "download = " + downloadTime);
                // Turns the stamp into elapsed milliseconds, measured up to the point where
                // writeFinalToFile returned.
                processingTime = System.currentTimeMillis() - processingTime;
                return false;
            }
        };
        // The none-cache options together with skipMemoryCache make every load decode afresh.
        // override fixes the output at imageWidth by imageHeight, and the combined listener runs
        // both the request listener and a cleaner for the transformation.
        Glide.with(context)
                .load(uri)
                .apply(GlideUtils.getRequestOptionsNoneCache()
                        .skipMemoryCache(true)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .override(imageWidth, imageHeight)
                        .optionalTransform(context, transformation))
                .listener(new MultiTransformationListener<>(glideRequestListener, new TransformationCleaner<>(transformation)))
                .into(target);
        // Stamped after into returns; the ready callback subtracts this value, so it relies on
        // that callback arriving later.
        processingTime = System.currentTimeMillis();
    }

    /**
     * The Glide load can finish after unsubscribing, so cancellation is checked again before any
     * file is written.
     */
    private void writeFinalToFile(Drawable originDrawable) {
        if (isCancelled()) return;
        writeDrawableToFile(originDrawable, getShareFile(".jpg"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(finalCoverFile -> onLoadSucceed(finalCoverFile, originDrawable), this::onLoadFailed);
    }

    /**
     * The name is the current time in milliseconds, so two calls in the same millisecond with the
     * same extension name the same file.
     */
    public static File getShareFile(String ext) {
        return new File(PathUtils.getInstance().getShareDir(), System.currentTimeMillis() + ext);
    }

    /**
     * Fails with IllegalArgumentException when the drawable yields no bitmap and with
     * RuntimeException when saving fails; otherwise it emits destFile once, written as JPEG at
     * quality 90.
     */
    public static Observable<File> writeDrawableToFile(final Drawable drawable, final File destFile) {
        return ObservableUtils.async(subscriber -> {
            final Bitmap bitmap = GlideUtils.getBitmapFromDrawable(drawable);
            if (bitmap == null) {
                subscriber.onError(new IllegalArgumentException("format not supported"));
                return;
            }
            final boolean saved = BitmapUtils.saveImageBitmap(bitmap, destFile, 90, Bitmap.CompressFormat.JPEG);
            if (!saved) {
                subscriber.onError(new RuntimeException("save failed"));
                return;
            }

            subscriber.onNext(destFile);
            subscriber.onCompleted();
        });
    }

    /**
     * Holds elapsed milliseconds only after loadFinal has run; before that it is a raw start
     * timestamp, or 0 if doLoad never ran.
     */
    public long getDownloadTime() {
        return downloadTime;
    }

    public long getProcessingTime() {
        return processingTime;
    }
}
