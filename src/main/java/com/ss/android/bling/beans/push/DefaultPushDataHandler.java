/*
 * Parses a push payload as JSON and hands it, with its channel, to the bean registered as
 * notify_spirit so that an alert can be shown. A malformed payload, or any error thrown while
 * showing it, is logged and then dropped.
 */
package com.ss.android.bling.beans.push;

import android.util.Log;

import com.ss.android.bling.App;

import lorriren.presentation.BeanManager;

import org.json.JSONObject;

public class DefaultPushDataHandler implements PushManager.PushDataHandler {
    private static final String TAG = "DefaultPushDataHandler";

    @Override
    public void handlePushData(String channel, String data) {
        // Catching Throwable stops a bad payload or a failure inside the notifier from reaching
        // the caller.
        try {
            JSONObject obj = new JSONObject(data);
            NotifySpirit notifySpirit = BeanManager.getInstance().opt("notify_spirit");
            if (notifySpirit != null) {
                notifySpirit.showAlertNotification(App.getInstance(), channel, obj);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "ignore push, parse error: " + data + ", " + e.toString());
        }
    }
}
