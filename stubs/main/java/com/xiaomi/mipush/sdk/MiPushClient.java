// Stand-in for the Xiaomi push SDK's client (the SDK is not served by any registry and needs the
// vendor's servers). registerPush answers with a registration id made on first registration and
// kept in the app's preferences until unregisterPush; answers and messages reach the app as a
// broadcast of ACTION_RECEIVE_MESSAGE to its own package (see PushMessageReceiver), and
// deliverPassThroughMessage plays the push service sending a pass-through message.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

public abstract class MiPushClient {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String COMMAND_REGISTER = "register";

    private static final String PREFS = "mipush_stand_in";
    private static final String KEY_REG_ID = "reg_id";

    /**
     * Registers the app; the "register" result with its registration id is broadcast to it.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REG_ID, regId).apply();
        }
        Logger.log("register " + appId + ", regId " + regId);
        // The result code is always 0 here and no server is asked, so registration never fails.
        // With the real client it can.
        send(context, PushMessageReceiver.EXTRA_COMMAND,
                new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0L));
    }

    /**
     * Drops the registration; messages are no longer delivered and a later registration gets a new
     * id.
     */
    public static void unregisterPush(Context context) {
        prefs(context).edit().remove(KEY_REG_ID).apply();
        Logger.log("unregister");
    }

    /**
     * Sends a pass-through message (its payload) to the app, as the push service does. Returns
     * false, dropping it, while the app is not registered.
     */
    public static boolean deliverPassThroughMessage(Context context, String content) {
        if (prefs(context).getString(KEY_REG_ID, null) == null) {
            Logger.log("pass-through message dropped: not registered");
            return false;
        }
        Logger.log("pass-through message " + content);
        send(context, PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(content));
        return true;
    }

    private static void send(Context context, String key, Serializable value) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(key, value);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
