// Stand-in for the feedback SDK (not served by any registry; its service is the vendor's): only
// the members FeedbackDelay calls. It opens the stand-in's empty FeedbackActivity; nobody answers
// here, so there is never an unread reply.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import org.json.JSONObject;

public final class FeedbackAPI {
    private static Context context;

    private FeedbackAPI() {
    }

    public static void init(Application application, String appKey) {
        context = application;
    }

    public static void openFeedbackActivity() {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void setAppExtInfo(JSONObject extInfo) {
    }

    /**
     * Reports zero at once; the real SDK asks its service.
     */
    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        callback.onSuccess(0);
    }
}
