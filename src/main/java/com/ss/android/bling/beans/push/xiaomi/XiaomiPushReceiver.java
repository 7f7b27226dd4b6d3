/*
 * Receives Xiaomi push callbacks and passes them, tagged with the "mi" channel, to the PushManager
 * registered under "push_spirit". Pass-through message content goes to handlePushData. For a
 * successful register result, the first command argument goes to handlePushClientId as the client
 * id. If no manager is registered, the data is dropped, and an error is logged when L is enabled.
 */
package com.ss.android.bling.beans.push.xiaomi;

import android.content.Context;
import android.util.Log;

import com.ss.android.bling.beans.push.PushManager;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import lorriren.presentation.BeanManager;

import java.util.List;

import solid.util.L;

/**
 * @description 小米推送的接收类
 */
public class XiaomiPushReceiver extends PushMessageReceiver {

    private static final String TAG = "XiaomiPushReceiver";

    /**
     * @description 透传的接收方法。
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Any exception from the lookup or from handlePushData is caught and logged here, so it
        // does not leave this callback.
        try {
            PushManager pushManager = BeanManager.getInstance().opt("push_spirit");
            if (null != pushManager) {
                pushManager.handlePushData(XiaoMiPush.CHANNEL, message.getContent());
            } else {
                if (L.enable()) {
                    L.e(TAG, "the push manager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (L.enable()) {
                L.e(TAG, e.toString());
            }
        }
    }

    /**
     * @description 注册结果的回调，注册成功时将注册id交给PushManager
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        PushManager pushManager = BeanManager.getInstance().opt("push_spirit");
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The registration id is the first argument; with null or empty arguments it is null, and
        // that null is still passed on.
        String cmdArg = ((arguments != null && arguments.size() > 0)) ? arguments.get(0) : null;
        // Only a "register" command with result code 0 counts; other commands and non-zero codes
        // are ignored.
        if ("register".equals(command) && message.getResultCode() == 0L) {
            if (null != pushManager) {
                pushManager.handlePushClientId(XiaoMiPush.CHANNEL, cmdArg);
            } else {
                if (L.enable()) {
                    L.e(TAG, "the push manager is null");
                }
            }
            // This line uses android.util.Log, so it prints whatever the L switch is set to.
            Log.d(TAG, "register id = " + cmdArg);
        }
    }
}
