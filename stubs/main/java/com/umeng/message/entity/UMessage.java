// Stand-in for the Umeng push SDK's message (the SDK is not served by any registry); only what
// UmengPush reads.
package com.umeng.message.entity;

/**
 * A pushed message; custom holds the app's own payload of a custom message.
 */
public class UMessage {
    public String custom;

    public UMessage(String custom) {
        this.custom = custom;
    }
}
