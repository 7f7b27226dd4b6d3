/*
 * Registers and unregisters the app with the Xiaomi push service, using a fixed app id and key.
 * Registration results and messages are handled by XiaomiPushReceiver, which tags them with this
 * class's CHANNEL value "mi". When L logging is enabled, register also sends the SDK's log output
 * into L debug logs under this class's tag.
 */
package com.ss.android.bling.beans.push.xiaomi;

import android.content.Context;

import com.ss.android.bling.beans.push.IPushBase;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import solid.util.L;

/**
 * @description 注册使用小米服务
 */
public class XiaoMiPush implements IPushBase {

    private static final String APP_ID = "YOUR_XIAOMI_APP_ID";
    public static final String APP_KEY = "YOUR_XIAOMI_APP_KEY";
    public static final String CHANNEL = "mi";

    private static final String TAG = "xiaomipush";

    private Context context;

    public XiaoMiPush(Context context) {
        this.context = context;
    }

    /**
     * @description 用于注册
     */
    @Override
    public void register() {
        MiPushClient.registerPush(context, APP_ID, APP_KEY);
        // The SDK logger is installed only after registerPush has been called.
        initLog();
    }

    /**
     * @description 小米的注销
     */
    @Override
    public void unRegister() {
        MiPushClient.unregisterPush(context);
    }

    /**
     * @description 初始化小米的log
     */
    private void initLog() {
        // With L disabled, the SDK logger is left as it is.
        if (L.enable()) {
            LoggerInterface newLogger = new LoggerInterface() {

                @Override
                public void setTag(String tag) {
                    // ignore
                }

                @Override
                public void log(String content, Throwable t) {
                    L.d(TAG, content);
                    // Only the throwable's toString is logged, not its stack trace.
                    if (t != null) {
                        L.d(TAG, t.toString());
                    }
                }

                @Override
                public void log(String content) {
                    L.d(TAG, content);
                }
            };
            Logger.setLogger(context, newLogger);
        }
    }
}
