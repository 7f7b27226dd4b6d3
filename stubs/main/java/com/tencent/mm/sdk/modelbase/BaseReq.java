// Stand-in for the WeChat SDK's request base (the SDK is not served by any registry); only what
// the app's code uses.
package com.tencent.mm.sdk.modelbase;

/**
 * A request the app sends to WeChat; transaction lets the app match the answer to it.
 */
public abstract class BaseReq {
    public String transaction;
}
