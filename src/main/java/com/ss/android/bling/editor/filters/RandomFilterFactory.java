/*
 * Supplies the list of filter names and builds a filter for a chosen name, choosing between a
 * selfie list and a food list by the isSelfie flag. For food, buildFilters records the first given
 * tag, which getDefaultFilterTagId returns afterwards. That call therefore gives 0 until
 * buildFilters has run with a non-empty tag array. buildFilter applies a fixed lookup intensity
 * and, for selfies, adds face beautification unless the name maps to FILTER_NONE.
 */
package com.ss.android.bling.editor.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class RandomFilterFactory implements FilterFactory {

    private long[] tagIds;
    /**
     * Stays 0 in selfie mode or when tagIds is null or empty.
     */
    private long tagId;
    private boolean isSelfie;

    public RandomFilterFactory(long[] tagIds, boolean isSelfie) {
        this.tagIds = tagIds;
        this.isSelfie = isSelfie;
    }

    @NonNull
    @Override
    public List<String> buildFilters() {
        GPUImageFilterModel model = GPUImageFilterModel.getInstance();
        List<String> filters;
        if (isSelfie) {
            filters = model.getSelfieFilters();
        } else {
            filters = model.getFoodFilters();
            if (tagIds != null && tagIds.length > 0) {
                tagId = tagIds[0];
            }
        }
        return filters;
    }

    /**
     * Linear scan of tagIds that returns false when the array is null.
     */
    private boolean hasTag(long destTag) {
        boolean hasTag = false;
        if (tagIds != null) {
            for (long tag : tagIds) {
                if (tag == destTag) {
                    hasTag = true;
                    break;
                }
            }
        }
        return hasTag;
    }

    @Override
    public GPUImageFilter buildFilter(Context context, String filterType, Bitmap bitmap) {
        GPUImageFilterModel model = GPUImageFilterModel.getInstance();
        final float strength = GPUImageFilterUtils.FILTER_LOOKUP_INTENSITY;
        GPUImageFilter filter = model.createFilterForType(filterType, strength);
        // Face beautification wraps every selfie filter except those whose category is
        // FILTER_NONE.
        if (isSelfie && (model.categoryMap.get(filterType) != GPUImageFilterModel.FILTER_NONE)) {
            filter = GPUImageFilterUtils.addFaceBeautificationFilter(filter);
        }
        return filter;
    }

    @Override
    public long getDefaultFilterTagId() {
        return tagId;
    }

}
