/*
 * Glide bitmap transformation that returns the input bitmap unchanged. Its fixed identity "online"
 * and version 0 give every instance the key "online0", so all instances are equal and share cached
 * results.
 */
package com.ss.android.bling.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class OnLineFilterBitmapTransformation extends SimpleBitmapTransformation {
    public OnLineFilterBitmapTransformation(Context context) {
        super(context);
    }

    @Override protected String getIdentity() {
        return "online";
    }

    @Override protected int getVersion() {
        return 0;
    }

    @Override protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                                         int outWidth, int outHeight) {
        return toTransform;
    }
}
