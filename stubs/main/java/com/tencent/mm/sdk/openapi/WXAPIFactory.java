// Stand-in for the WeChat SDK's API factory (the SDK is not served by any registry). The API it
// makes talks to the WeChat app through plain intents: with no WeChat installed (as on this host)
// nothing can be sent, and an answer reaches the app as an intent carrying the extras below.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public final class WXAPIFactory {
    /** Extras of the intent with which WeChat answers a request (int error code, String transaction). */
    public static final String EXTRA_RESP_ERR_CODE = "_wxapi_resp_err_code";
    public static final String EXTRA_RESP_TRANSACTION = "_wxapi_resp_transaction";

    private WXAPIFactory() {
    }

    /**
     * appId and checkSignature are ignored by this stub, and only registerApp sets the app id. The
     * WeChat SDK's API keeps the id given here and uses the flag to check WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IntentWXAPI(context.getApplicationContext());
    }

    private static final class IntentWXAPI implements IWXAPI {
        private static final String WX_PACKAGE = "com.tencent.mm";
        private static final String EXTRA_REQ_TRANSACTION = "_wxapi_req_transaction";
        private static final String EXTRA_REQ_SCENE = "_wxapi_req_scene";

        private final Context context;
        private String registeredAppId;

        IntentWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            registeredAppId = appId;
            return appId != null;
        }

        /**
         * Hands an answer from WeChat to the handler; false when the intent carries none.
         */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_RESP_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_RESP_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.transaction = intent.getStringExtra(EXTRA_RESP_TRANSACTION);
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean openWXApp() {
            Intent launch = launchIntent();
            if (launch == null) {
                return false;
            }
            context.startActivity(launch);
            return true;
        }

        /**
         * Opens WeChat with the request; false when the app was not registered or WeChat is
         * missing.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            Intent launch = launchIntent();
            if (registeredAppId == null || req == null || launch == null) {
                return false;
            }
            launch.putExtra(EXTRA_REQ_TRANSACTION, req.transaction);
            if (req instanceof SendMessageToWX.Req) {
                launch.putExtra(EXTRA_REQ_SCENE, ((SendMessageToWX.Req) req).scene);
            }
            context.startActivity(launch);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        private Intent launchIntent() {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(WX_PACKAGE);
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return launch;
        }
    }
}
