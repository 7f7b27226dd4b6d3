/*
 * Reads the running app's own version from the PackageManager, looked up by its package name with
 * no flags.
 */
package com.ss.android.bling.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ss.android.bling.R;

public class VersionUtils {
    public static int getVersionCode(Context ctx) {
        int version = 0;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays 0 if the lookup throws, so a failure looks the same as a version code of 0.
        return version;
    }

    public static String getVersion(Context ctx) {
        String version;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to a localized resource string instead of returning null.
            version = ctx.getString(R.string.version_unknown);
        }
        return version;
    }
}
