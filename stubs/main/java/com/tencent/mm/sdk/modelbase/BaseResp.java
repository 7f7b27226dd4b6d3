// Stand-in for the WeChat SDK's response (the SDK is not served by any registry); only what the
// app's code uses.
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request: errCode is one of ErrCode, transaction the request's.
 */
public class BaseResp {
    public int errCode;
    public String transaction;

    public interface ErrCode {
        int ERR_OK = 0;
        /**
         * In the WeChat SDK this constant is -2; -1 there is ERR_COMM.
         */
        int ERR_USER_CANCEL = -1;
        int ERR_AUTH_DENIED = -2;
        int ERR_UNSUPPORT = -3;
    }
}
