/*
 * Registers the app with the Umeng push service and forwards its results under the "umeng" channel
 * to the PushManager looked up under "push_spirit". The device token from a successful
 * registration goes to handlePushClientId, and the custom payload of each message goes to
 * handlePushData. The manager is looked up again inside each callback. If it is absent, the token
 * or message is dropped, and an error is logged when L is enabled. Unregistering does nothing.
 */
package com.ss.android.bling.beans.push.umeng;

import android.content.Context;
import android.util.Log;

import com.ss.android.bling.beans.push.IPushBase;
import com.ss.android.bling.beans.push.PushManager;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import lorriren.presentation.BeanManager;

import solid.util.L;

/**
 * @description 注册使用友盟服务
 */

public class UmengPush implements IPushBase {

    private Context context;

    private static final String TAG = "UmengPush";

    /* 通道 */
    public static final String CHANNEL = "umeng";

    public UmengPush(Context context) {
        this.context = context;
    }

    /**
     * @description 实例友盟服务，注册
     */
    @Override
    public void register() {
        PushAgent pushAgent = PushAgent.getInstance(context);
        // The SDK's debug mode follows the app's own L logging switch.
        PushAgent.getInstance(context).setDebugMode(L.enable());
        //注册推送服务，每次调用register方法都会回调该接口
        pushAgent.register(new IUmengRegisterCallback() {
            // Because this can fire on every register call, handlePushClientId may receive the
            // same token more than once.
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                PushManager pushManager = BeanManager.getInstance().opt("push_spirit");
                if (null != pushManager) {
                    pushManager.handlePushClientId(CHANNEL, deviceToken);
                } else {
                    if (L.enable()) {
                        L.e(TAG, "the push manager is null");
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                // A failure is only logged with its message and code; nothing is retried here.
                Log.d("umengpush", "failed " + message + " " + code);
            }
        });

        /**
         * 处理自定义消息的UmengMessageHandler
         */
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // The default Umeng handling runs first, and only then is msg.custom forwarded.
                super.dealWithCustomMessage(context, msg);
                // 将自定义消息交给PushManager处理
                PushManager pushManager = BeanManager.getInstance().opt("push_spirit");
                if (null != pushManager) {
                    pushManager.handlePushData(CHANNEL, msg.custom);
                } else {
                    if (L.enable()) {
                        L.e(TAG, "the push manager is null");
                    }
                }
            }
        };
        // Without this handler, custom messages would not reach dealWithCustomMessage above.
        pushAgent.setMessageHandler(messageHandler);
    }

    /**
     * @description 注销
     */
    @Override
    public void unRegister() {

    }
}
