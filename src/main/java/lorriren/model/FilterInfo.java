/*
 * Builds a FilterInfo from JSON with Gson, returning a new default instance when the input is null
 * or empty, when Gson yields null, or when parsing throws.
 */
package lorriren.model;

import android.text.TextUtils;

import com.google.gson.Gson;

public class FilterInfo {
    public String toJson() {
        return null;
    }

    public static FilterInfo fromJson(String src) {
        FilterInfo info;
        if (TextUtils.isEmpty(src)) {
            return new FilterInfo();
        }
        try {
            info = new Gson().fromJson(src, FilterInfo.class);
            if (info == null) {
                info = new FilterInfo();
            }
        } catch (Exception e) {
            info = new FilterInfo();
        }
        return info;
    }
}
