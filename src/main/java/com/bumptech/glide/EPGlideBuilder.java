package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.Nullable;

import lorriren.presentation.glide.AutomaticDiskCacheFactory;

import java.io.File;

/**
 * The app's Glide set-up: Glide's defaults, with the disk cache kept in the app's own cache
 * folder. GlideBuilder is final, so this wraps one; hand the result of build to Glide.init before
 * the first Glide.get.
 */
public final class EPGlideBuilder {
    private final Context context;
    private final GlideBuilder builder = new GlideBuilder();

    /**
     * A null cacheFolder keeps Glide's default disk cache.
     */
    public EPGlideBuilder(Context context, @Nullable File cacheFolder) {
        // The application context is kept, so a screen's context passed in is not held for as long
        // as this builder or the Glide it builds.
        this.context = context.getApplicationContext();
        if (cacheFolder != null) {
            builder.setDiskCache(new AutomaticDiskCacheFactory(cacheFolder));
        }
    }

    public Glide build() {
        return builder.build(context);
    }
}
