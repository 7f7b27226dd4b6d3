/*
 * Builds and posts the app's alert notifications from push JSON, and keeps an in-memory record of
 * each alert keyed by notification id. showAlertNotification reads the payload, reserves a
 * sequential id and stores a NotificationRecord. It then either posts at once, or first loads a
 * big picture or a thumbnail through Glide and falls back to a plain notification if the load
 * fails. Each notification carries a tap intent and a delete broadcast that NotifyReceiver
 * handles, and onNotificationClick and onNotificationDelete remove the record. Separate
 * backup-notification state is cleared when the fixed backup id is cancelled, tapped or dismissed.
 */
package com.ss.android.bling.beans.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ss.android.bling.R;
import com.ss.android.bling.beans.ActivityMonitor;
import com.ss.android.bling.utils.Config;
import com.ss.android.bling.utils.NavUtils;

import lorriren.model.util.CommonUtils;
import lorriren.presentation.glide.GlideUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import rx.subscriptions.CompositeSubscription;

import solid.infrastructure.AbsBean;
import solid.util.BitmapUtils;
import solid.util.ViewUtils;

public final class NotifySpirit extends AbsBean {
    public static final String TAG = "NotifySpirit";
    /**
     * These are the values of the payload's display_strategy field, and a missing field means
     * DISPLAY_STRATEGY_ALWAYS.
     */
    private static final int DISPLAY_STRATEGY_ALWAYS = 0;
    private static final int DISPLAY_STRATEGY_BACKGROUND = 1;

    /**
     * This is the first alert notification id, and each later alert takes the next one: 10000,
     * 10001 and so on. That keeps alert ids apart from the fixed ids 104 and 105.
     */
    private static final int ALERT_ID_START = 10000;

    /**
     * Holds data about one alert from the moment it is prepared until the alert is tapped or
     * dismissed, so callers can read back which push produced a notification id.
     */
    public static class NotificationRecord {
        // 发送通知的时间
        public long notifyTime;
        // 资源链接
        public String url;

        /**
         * The notification id, which is also this record's key in alertRecords.
         */
        public int id;
        // 原始 push 数据
        public String pushType;
        /**
         * Copied from the payload's stat_key field.
         */
        public String pushKey;
        public String pushContent;
        /**
         * The push channel that delivered this payload.
         */
        public String channel;

        /**
         * Copied from the payload's alert_id field, or empty when the field is missing.
         */
        public String alertId;
    }
    /**
     * Pairs a notification id with one of three states, and backupNotification holds at most one
     * instance.
     */
    public static class NotificationBackup {
        enum State {
            UPLOADING, PAUSE, DONE
        }

        private int id;
        private State state;
        public NotificationBackup(int id, State state) {
            this.id = id;
            this.state = state;
        }
    }

    private final ActivityMonitor activityMonitor;
    private final NotificationManager notificationManager;

    /**
     * These fixed ids lie outside the alert range. Tapping or dismissing NOTIFY_BACKUP_ID also
     * clears backupNotification.
     */
    private static final int NOTIFY_BACKUP_ID = 104;
    private static final int NOTIFY_FIND_NEW_PATH = 105;

    private final CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Alert records keyed by notification id. An entry is removed on tap or dismissal; otherwise
     * it stays for as long as this bean lives.
     */
    private SparseArray<NotificationRecord> alertRecords = new SparseArray<>();
    private AtomicInteger alertNotificationSequenceId = new AtomicInteger(ALERT_ID_START);
    /**
     * Each notification takes two request codes. Because every content and delete PendingIntent
     * then has its own code, FLAG_UPDATE_CURRENT cannot overwrite the extras of another
     * notification's intent.
     */
    private AtomicInteger requestCodeSequenceId = new AtomicInteger(0);
    private NotificationBackup backupNotification;

    private static final String STAT_KEY_UPLOAD_FINISHED = "upload_finished";

    public NotifySpirit(Context context, ActivityMonitor activityMonitor) {
        this.activityMonitor = activityMonitor;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onCreate() {
    }

    /**
     * Only subscriptions added to compositeSubscription end here; posted notifications and
     * alertRecords stay as they are.
     */
    @Override
    public void onDestroy() {
        compositeSubscription.unsubscribe();
        compositeSubscription.clear();
    }


    /**
     * The payload must not be null. Every field is read with an opt* call, so a missing key yields
     * an empty string or 0 rather than an exception.
     */
    public final void showAlertNotification(Context context, String channel, JSONObject alertObject) {
        int displayStrategy = alertObject.optInt("display_strategy", DISPLAY_STRATEGY_ALWAYS);

        // background-only alerts are shown only while the app's UI state is ACTIVE
        if (displayStrategy == DISPLAY_STRATEGY_BACKGROUND) {
            if (activityMonitor.currentAppState() != ActivityMonitor.APP_UI_STATE_ACTIVE) {
                return;
            }
        }

        String title = alertObject.optString("title");
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        // When content is empty, the alert field is used instead, and that field may also be
        // empty.
        String content = alertObject.optString("content");
        if (TextUtils.isEmpty(content)) {
            content = alertObject.optString("alert");
        }
        long timestamp = alertObject.optLong("timestamp");

        String statKey = alertObject.optString("stat_key");
        String pushType = alertObject.optString("type");
        // 此处将服务器时间 timestamp (单位 s) 转为 本地时间 (ms)
        timestamp *= 1000;
        // A missing or zero timestamp becomes the current local time. For example, a payload value
        // of 1700000000 becomes 1700000000000 ms, while 0 stays 0 after the multiplication and is
        // then replaced.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        String oUrl = alertObject.optString("o_url");
        // The o_url schema becomes the Intent that opens on tap, and the extra marks the launch as
        // coming from a notification.
        Intent resultIntent = NavUtils.getSchemaIntent(context, oUrl);
        resultIntent.putExtra("lorriren.intent.extra.EXTRA_LAUNCH_SOURCE", "notification");

        // The id is reserved before any image load, so a late Glide callback still posts under the
        // same id that the record uses.
        int notificationId = alertNotificationSequenceId.getAndIncrement();

        String bigPictureUrl = alertObject.optString("big_picture_url");
        String thumbNailUrl = alertObject.optString("thumb_url");

        NotificationRecord record = new NotificationRecord();
        record.id = notificationId;
        record.url = oUrl;

        record.pushType = pushType;
        record.pushKey = statKey;
        record.pushContent = content;

        record.alertId = alertObject.optString("alert_id");
        record.channel = channel;

        // The record is stored before display, so it already exists when a tap or delete for this
        // id arrives.
        alertRecords.put(record.id, record);

        // A big picture is preferred over a thumbnail, except when CommonUtils.isMiUI() is true;
        // then the big picture URL is ignored and the thumbnail, if present, is used. When neither
        // URL is present, the notification is posted at once with the logo as its icon.
        if (!TextUtils.isEmpty(bigPictureUrl) && !CommonUtils.isMiUI()) {
            loadImageAndNotify(true, bigPictureUrl, context, notificationId, resultIntent, title, content, timestamp, statKey);
        } else if (!TextUtils.isEmpty(thumbNailUrl)) {
            loadImageAndNotify(false, thumbNailUrl, context, notificationId, resultIntent, title, content, timestamp, statKey);
        } else {
            showEPNotification(context, notificationId, resultIntent, title, content, null, null, timestamp, statKey);
        }
    }

    /**
     * This stays true until backupNotification is reset by a cancel, or by a tap or dismissal of
     * NOTIFY_BACKUP_ID.
     */
    public boolean isShowingBackupNotification() {
        return backupNotification != null;
    }

    public void cancelBackupNotification() {
        notificationManager.cancel(NOTIFY_BACKUP_ID);
        clearBackupNotificationState();
    }

    private void clearBackupNotificationState() {
        backupNotification = null;
    }

    /**
     * Posts the notification under id. The tap intent gets stat_key and id as extras so they reach
     * the opened screen. The delete broadcast carries only the id, which NotifyReceiver passes to
     * onNotificationDelete.
     */
    private void showEPNotification(
            Context context, int id, Intent intent, String contentTitle, String contentText,
            Bitmap thumbNailPicture,
            @Nullable Bitmap bigPicture,
            long timestamp,
            String statKey) {
        intent.putExtra("stat_key", statKey);
        intent.putExtra("notification_id", id);

        // Each call uses two request codes: one for this tap intent and one for the delete
        // broadcast below.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                requestCodeSequenceId.getAndIncrement() /* Request code */,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        Intent delIntent = new Intent(NotifyReceiver.ACTION_NOTIFICATION_DELETE);
        delIntent.putExtra("notification_id", id);
        PendingIntent delPendingIntent = PendingIntent.getBroadcast(
                context,
                requestCodeSequenceId.getAndIncrement() /* Request code */,
                delIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(Config.SMALL_ICON)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setWhen(timestamp);

        // The large icon is the loaded image when one exists; otherwise it is the app logo decoded
        // at reduced size.
        Bitmap largeIcon;
        if (thumbNailPicture != null) {
            largeIcon = thumbNailPicture;
        } else {
            // This is a two-pass decode. The first pass reads only the logo's bounds.
            // computeSampleSize then derives a sample size from them with a budget of size*size
            // pixels (192*192 = 36864 at a density of 3), and the second pass decodes the scaled
            // bitmap.
            final int size = ViewUtils.dp2px(context, 64);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo, opt);
            opt.inSampleSize = BitmapUtils.computeSampleSize(opt, -1, size * size);
            opt.inJustDecodeBounds = false;
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo, opt);
        }

        builder.setLargeIcon(largeIcon);
        builder.setContentIntent(resultPendingIntent);
        builder.setDeleteIntent(delPendingIntent);
        // A tap removes the notification through auto-cancel, but the delete intent fires only
        // when the user clears the notification. Cleanup of a tapped notification's record is
        // therefore left to onNotificationClick.
        builder.setAutoCancel(true);

        // When a big picture is given, the expanded layout shows it and repeats the title and
        // text.
        if (bigPicture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bigPicture)
                    .setBigContentTitle(contentTitle)
                    .setSummaryText(contentText));
        }

        notificationManager.notify(id, builder.build());
        onNotificationShow(id);
    }

    /**
     * Returns the stored record for the id, or null when there is none, and changes nothing.
     */
    public NotificationRecord onNotificationShow(int notificationId) {
        return alertRecords.get(notificationId);
    }

    /**
     * Removes and returns the record of a tapped notification. It returns null for an unknown id
     * or one already removed, so a repeated call yields null.
     */
    public NotificationRecord onNotificationClick(int notificationId) {
        if (notificationId == NOTIFY_BACKUP_ID) {
            clearBackupNotificationState();
        }
        NotificationRecord record = alertRecords.get(notificationId);

        if (record != null) {
            onNotificationDelete(record);
        }

        return record;
    }

    /**
     * Does the same work as onNotificationClick, but is reached through the dismissal broadcast; a
     * second call for the same id returns null.
     */
    public NotificationRecord onNotificationDelete(int notificationId) {
        if (notificationId == NOTIFY_BACKUP_ID) {
            clearBackupNotificationState();
        }
        NotificationRecord record = alertRecords.get(notificationId);

        if (record != null) {
            onNotificationDelete(record);
        }

        return record;
    }

    /**
     * Removes the record by its id, which is its key in alertRecords.
     */
    private void onNotificationDelete(@NonNull NotificationRecord record) {
        alertRecords.remove(record.id);
    }


    /**
     * Loads url through Glide and then posts the notification. On success the bitmap becomes the
     * large icon, and also the big picture when isBigStyle is true. On failure the notification is
     * still posted with the logo and no picture, so a bad image URL does not lose the alert.
     */
    private void loadImageAndNotify(boolean isBigStyle,
                                    String url, final Context context, final int id, final Intent resultIntent,
                                    final String title, final String content,
                                    final long timestamp,
                                    final String statKey) {
        GlideUtils.loadUrl(
                context, url,
                GlideUtils.getRequestOptionsCacheResource(),
                new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        Bitmap result = GlideUtils.getBitmapFromDrawable(resource);
                        showEPNotification(context, id, resultIntent, title, content, result, isBigStyle ? result : null, timestamp, statKey);
                    }
                },
                new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        showEPNotification(context, id, resultIntent, title, content, null, null, timestamp, statKey);
                        // Returning false lets Glide go on and deliver the result to the target as
                        // usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
    }

}
