/*
 * Entry activity for incoming schema URIs. It builds a SchemaPresenter and, when a NotifySpirit is
 * registered and the intent carries a notification id, reports the click. It then passes the
 * intent's data and its "extra.schema" parcelable to the presenter. Every path finishes the
 * activity, and when the presenter reports the schema as unhandled the app is opened first.
 */
package com.ss.android.bling.schema;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.ss.android.bling.beans.push.NotifySpirit;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.utils.NavUtils;

import lorriren.presentation.BeanManager;

import solid.util.L;

/**
 * Goals:
 * 1.统一处理scheme and it's params
 * 2.只需要在Builder中添加scheme and action，达到分离调度的目的
 *
 */
public class SchemaActivity extends BaseActivity {

    private static final String TAG = "SchemaActivity";

    /**
     * Intent extra key for the id of the notification that launched this activity.
     */
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String STAT_KEY = "stat_key";

    private SchemaPresenter presenter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SchemaPresenter(this);
        Intent intent = getIntent();
        Uri data = intent.getData();
        // The null check lets schemas work when no NotifySpirit has been registered.
        NotifySpirit notifySpirit = (NotifySpirit) BeanManager.getInstance().opt("notify_spirit");
        if (notifySpirit != null && intent.hasExtra(NOTIFICATION_ID)) {
            // The -1 default is used only if the extra exists but is not an int, since hasExtra
            // was checked.
            notifySpirit.onNotificationClick(intent.getIntExtra(NOTIFICATION_ID, -1));
        }
        handleSchema(data, intent.getParcelableExtra("extra.schema"));
        Log.d(TAG, "Uri = "+data);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    private void handleSchema(Uri data, Parcelable extra) {
        if (L.enable()) {
            L.i(TAG, "receiver schema: " + data);
        }
        // A launch without a data URI has nothing to route, so the activity just closes.
        if (data == null) {
            finish();
        } else {
            // A false result means no action handled the schema, so the app is opened as a
            // fallback before finishing.
            if(presenter.action(this,data.toString(),extra)){
                finish();
            }else{
                NavUtils.openApp(this);
                finish();
            }
        }
    }
}
