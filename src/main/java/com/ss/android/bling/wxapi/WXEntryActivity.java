/*
 * Receives WeChat's callback intents and turns each share response into a WeixinResult on the
 * publisher that WeixinKit created when the request was sent. After publishing it clears that
 * publisher and finishes, so each publisher carries at most one result.
 */
package com.ss.android.bling.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import rx.subjects.PublishSubject;

import solid.util.L;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private WeixinKit weixinKit;
    private static final String TAG = "WXEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        weixinKit = WeixinKit.getInstance(this);
        // Finishes at once when the SDK does not handle the launching intent.
        if (!weixinKit.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest intent when the activity is reused.
        setIntent(intent);
        weixinKit.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        L.v(TAG, "weixin onResp: " + resp.errCode);
        PublishSubject<WeixinResult> event = weixinKit.getWeixinResultPublisher();
        // Null when no share is pending, for example after an earlier response already cleared it;
        // the response is then dropped.
        if (event == null) {
            finish();
            return;
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                event.onNext(new WeixinResult(WeixinResult.AUTH_DENY, ""));
                break;

            case BaseResp.ErrCode.ERR_UNSUPPORT:
                event.onNext(new WeixinResult(WeixinResult.UNSUPPORTED, ""));
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                event.onNext(new WeixinResult(WeixinResult.CANCEL, ""));
                break;

            case BaseResp.ErrCode.ERR_OK:
                event.onNext(new WeixinResult(WeixinResult.SUCCESS, ""));
                break;

            // Any SDK code not matched above is reported as FAIL.
            default:
                event.onNext(new WeixinResult(WeixinResult.FAIL, ""));
                break;
        }
        weixinKit.clearWeixinAuthResultPublisher();
        finish();
    }
}
