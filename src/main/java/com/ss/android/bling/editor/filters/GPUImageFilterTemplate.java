package com.ss.android.bling.editor.filters;

import java.util.List;

/**
 * Gson form of the filter template asset: one list of filters per category.
 */
public class GPUImageFilterTemplate {
    /**
     * Gson leaves a category null when the asset has no field for it, so each list may be null.
     */
    public List<GPUImageFilterInfo> none;
    public List<GPUImageFilterInfo> food;
    public List<GPUImageFilterInfo> scenery;
    public List<GPUImageFilterInfo> selfie;
}
