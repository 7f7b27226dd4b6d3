// Stand-in for the Umeng push SDK's message handler (the SDK is not served by any registry); only
// what UmengPush overrides.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Receives the messages PushAgent hands to the app; the app overrides what it wants to handle.
 */
public class UmengMessageHandler {
    /**
     * Called for a custom message; does nothing unless overridden.
     */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
