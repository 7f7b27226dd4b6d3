/*
 * Holds one filter entry from the template JSON: its id, English and Chinese names, base bitmap
 * and background color.
 */
package com.ss.android.bling.editor.filters;

import com.google.gson.annotations.SerializedName;

public class GPUImageFilterInfo {
    public String id;

    @SerializedName("nameEng")
    public String nameEng;

    @SerializedName("nameCH")
    public String nameCH;

    @SerializedName("baseBitmap")
    public String baseBitmap;

    @SerializedName("bgColor")
    public String bgColor;

}
