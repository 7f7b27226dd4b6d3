/*
 * Immutable result sent to share subscribers; errCode holds one of the five constants, mapped by
 * WXEntryActivity from the SDK response code.
 */
package com.ss.android.bling.wxapi;

public final class WeixinResult {
    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int AUTH_DENY = 2;
    public static final int FAIL = 3;
    public static final int UNSUPPORTED = 4;
    public final int errCode;
    public final String code;

    public WeixinResult(int errCode, String code) {
        this.errCode = errCode;
        this.code = code;
    }
}
