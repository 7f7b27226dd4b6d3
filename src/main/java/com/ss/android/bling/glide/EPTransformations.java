package com.ss.android.bling.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.ss.android.bling.glide.transformations.EPMultiTransformation;
import com.ss.android.bling.glide.transformations.FaceBeautificationTransformation;
import com.ss.android.bling.glide.transformations.OnLineFilterBitmapTransformation;
import com.ss.android.bling.glide.transformations.PrettifyBitmapTransformation;
import com.ss.android.bling.glide.transformations.StickerBitmapTransformation;

import lorriren.model.api.response.NPipeLine;
import lorriren.model.data.Card;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

import solid.util.Lists;

/**
 * Builds the Glide transformation that renders a cover spec on top of a base transformation.
 */
public final class EPTransformations {
    /**
     * Only static factories; never instantiated.
     */
    private EPTransformations() {
    }

    /**
     * Emits one transformation: base first, then for each pipeline in order its beautify, prettify,
     * sticker and filter steps. The joined transformation is prepared (sticker bitmaps loaded) on
     * an io thread before it is emitted, so it can be applied at once; TransformationCleaner
     * clears it after the request.
     */
    public static Observable<Transformation<Bitmap>> fromAsync(final Context context,
            final Card.CoverSpec spec, final Transformation<Bitmap> base) {
        // The build and the prepare run on an io thread, once per subscription. Each subscriber
        // gets its own transformation.
        return Observable.fromCallable(() -> {
            EPMultiTransformation<Bitmap> transformation =
                    new EPMultiTransformation<>(buildTransformations(context, spec, base));
            transformation.prepare();
            // The cast fixes the Observable's element type to the interface rather than the
            // concrete class.
            return (Transformation<Bitmap>) transformation;
        }).subscribeOn(Schedulers.io());
    }

    private static List<Transformation<Bitmap>> buildTransformations(Context context,
            Card.CoverSpec spec, Transformation<Bitmap> base) {
        List<Transformation<Bitmap>> transformations = new ArrayList<>();
        // The base comes first and is always present, so the result is never empty, even for a
        // null spec or no pipelines.
        transformations.add(base);
        if (spec == null || Lists.isEmpty(spec.pipelines)) {
            return transformations;
        }
        for (NPipeLine pipeline : spec.pipelines) {
            // Null pipelines are skipped rather than failing the whole cover.
            if (pipeline == null) {
                continue;
            }
            if (pipeline.beautify != null) {
                // The effects screen clears FaceBeautificationCache on save and on leaving, so the
                // beautified photo is reused while templates are switched.
                transformations.add(new FaceBeautificationTransformation(context, pipeline.beautify, true));
            }
            if (pipeline.prettify != null) {
                transformations.add(new PrettifyBitmapTransformation(context, pipeline.prettify));
            }
            // A null or empty sticker list adds no sticker step.
            if (!Lists.isEmpty(pipeline.sticker)) {
                transformations.add(new StickerBitmapTransformation(context, pipeline.sticker));
            }
            if (pipeline.filter != null) {
                transformations.add(new OnLineFilterBitmapTransformation(context));
            }
        }
        return transformations;
    }
}
