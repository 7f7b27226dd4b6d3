/*
 * Holds an app update notice and converts it to and from JSON text through Jsons.
 */
package lorriren.model.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import lorriren.model.util.Jsons;

public class AppUpdateInfo {
    public String title;
    public String desc1;
    public String appLink;
    public int force;

    public AppUpdateInfo(String title, String desc1, String appLink, int force) {
        this.title = title;
        this.desc1 = desc1;
        this.appLink = appLink;
        this.force = force;
    }

    /**
     * Only the value 1 counts as forced; 0 and every other value do not.
     */
    public boolean isForce() {
        return force == 1;
    }

    @NonNull
    public String toJson() {
        return Jsons.toJson(this, AppUpdateInfo.class);
    }

    @Nullable
    public static AppUpdateInfo fromJson(@Nullable String json) {
        // Returns null both for null input and when parsing throws. The error is printed, so
        // callers must check the result for null.
        AppUpdateInfo info = null;
        try {
            info = json == null ? null : Jsons.parse(json, AppUpdateInfo.class);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return info;
    }
}
