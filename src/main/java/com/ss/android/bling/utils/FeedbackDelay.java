/*
 * Delegates three feedback calls to FeedbackAPI and initializes it lazily through the class
 * initializer.
 */
package com.ss.android.bling.utils;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.ss.android.bling.App;

import org.json.JSONObject;

/**
 * 阿里意见反馈，在第一次调用时才去Init
 */
public final class FeedbackDelay {
    static {
        // Runs once, on first use of the class, so init with the App instance precedes the first
        // delegated call.
        FeedbackAPI.init(App.getInstance(), "YOUR_FEEDBACK_APP_KEY");
    }

    public static void openFeedbackActivity() {
        FeedbackAPI.openFeedbackActivity();
    }

    public static void setAppExtInfo(JSONObject extInfo) {
        FeedbackAPI.setAppExtInfo(extInfo);
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback iUnreadCountCallback) {
        FeedbackAPI.getFeedbackUnreadCount(iUnreadCountCallback);
    }
}
