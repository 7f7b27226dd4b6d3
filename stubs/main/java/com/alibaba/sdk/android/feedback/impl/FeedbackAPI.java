// Stand-in for the feedback SDK (not served by any registry; its service is the vendor's). It opens
// FeedbackActivity, the stand-in's own feedback page, which keeps what the user sends on the
// device together with the app's extra info. Nobody answers here, so there is never an unread
// reply.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import org.json.JSONObject;

public final class FeedbackAPI {
    private static Context context;
    private static JSONObject appExtInfo;

    private FeedbackAPI() {
    }

    public static void init(Application application, String appKey) {
        context = application;
    }

    public static void openFeedbackActivity() {
        if (context == null) {
            throw new IllegalStateException("FeedbackAPI.init was not called");
        }
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void setAppExtInfo(JSONObject extInfo) {
        appExtInfo = extInfo;
    }

    static JSONObject getAppExtInfo() {
        return appExtInfo;
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        if (callback != null) {
            callback.onSuccess(0);
        }
    }
}
