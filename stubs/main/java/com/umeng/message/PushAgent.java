// Stand-in for the Umeng push SDK's agent (the SDK is not served by any registry and needs the
// vendor's servers). Registration answers, on the main thread, with a device token made once per
// install and kept in the app's preferences; deliverCustomMessage plays the push service, handing a
// custom message to the registered app's message handler.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static final String PREFS = "umeng_push_stand_in";
    private static final String KEY_DEVICE_TOKEN = "device_token";

    private static PushAgent instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugMode;
    private boolean registered;
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new PushAgent(appContext);
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Registers this install; the callback gets the device token on the main thread, on every call.
     */
    public void register(final IUmengRegisterCallback callback) {
        // This stub never calls onFailure. The real agent reports a failed registration through
        // it.
        mainHandler.post(() -> {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_DEVICE_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_DEVICE_TOKEN, token).apply();
            }
            registered = true;
            log("registered, device token " + token);
            if (callback != null) {
                callback.onSuccess(token);
            }
        });
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    /**
     * Hands a custom message (its payload) to the app, as the push service does on arrival.
     * Returns false, dropping it, while the app has not registered or set no message handler.
     */
    public static boolean deliverCustomMessage(Context context, String custom) {
        PushAgent agent = getInstance(context);
        if (!agent.registered || agent.messageHandler == null) {
            agent.log("custom message dropped: not registered");
            return false;
        }
        agent.log("custom message " + custom);
        agent.messageHandler.dealWithCustomMessage(agent.context, new UMessage(custom));
        return true;
    }

    private void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }
}
