// Stand-in for the Xiaomi push SDK's message (the SDK is not served by any registry); only what
// XiaomiPushReceiver reads.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * A pushed message; content is the app's own payload of a pass-through message.
 */
public class MiPushMessage implements Serializable {
    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
