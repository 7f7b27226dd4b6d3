// Stand-in for the feedback SDK's unread-count callback (the SDK is not served by any registry).
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {
    void onSuccess(int unreadCount);

    void onError(int code, String message);
}
