/*
 * Receives the delete broadcast that NotifySpirit attaches to each alert notification, which fires
 * when the user clears one. It passes the notification id to the notify_spirit bean so that the
 * bean drops its stored record for that id.
 */
package com.ss.android.bling.beans.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import lorriren.presentation.BeanManager;

public class NotifyReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION_DELETE = "lorriren.intent.action.ACTION_NOTIFICATION_DELETE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if (ACTION_NOTIFICATION_DELETE.equals(intent.getAction())) {
                // The -1 default marks an intent that has no notification_id extra, and such an
                // intent is ignored.
                int id = intent.getIntExtra("notification_id", -1);
                if (id != -1) {
                    NotifySpirit notifySpirit = BeanManager.getInstance().opt("notify_spirit");
                    if (notifySpirit != null) {
                        notifySpirit.onNotificationDelete(id);
                    }
                }
            }
        }
    }
}
