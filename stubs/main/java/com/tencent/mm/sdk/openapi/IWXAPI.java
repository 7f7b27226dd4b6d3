// Stand-in for the WeChat SDK's API interface (the SDK is not served by any registry); only the
// members WeixinKit calls.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean openWXApp();

    boolean sendReq(BaseReq req);

    boolean isWXAppInstalled();
}
