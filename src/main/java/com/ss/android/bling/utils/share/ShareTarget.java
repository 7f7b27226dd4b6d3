/*
 * Immutable description of where a share goes: a type, an SDK selector that ShareUtils.shareImage
 * switches on, and an optional intent. Instances come only from the two factories, since the
 * constructor is private.
 */
package com.ss.android.bling.utils.share;

import android.content.Intent;

public final class ShareTarget {
    public static final int TYPE_APP = 0;
    public static final int TYPE_CONTACT = 2;
    public static final int TYPE_APP_LINK = 6;
    public final int type;
    public static final int SDK_OPEN = -1;
    public static final int SDK_WEIXIN_FRIEND = 0;
    public static final int SDK_WEIXIN_PYQ = 1;
    public static final int SDK_QQ = 2;
    public static final int SDK_QZONE = 3;
    public static final int SDK_WEIBO = 4;

    public final int appSdk;
    public final Intent appIntent;

    public static ShareTarget ofApp(Intent intent, int appSdk) {
        return new ShareTarget(TYPE_APP, appSdk, intent);
    }

    public static ShareTarget ofAppByLink() {
        // Uses SDK_OPEN with no intent, which ShareUtils.shareImage has no preset for, so it only
        // shows a toast.
        return new ShareTarget(TYPE_APP_LINK, SDK_OPEN, null);
    }

    private ShareTarget(int type, int appSdk, Intent appIntent) {
        this.type = type;
        this.appSdk = appSdk;
        this.appIntent = appIntent;
    }
}
