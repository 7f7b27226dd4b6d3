/*
 * Base for a download job that reports through its own system notification. The constructor stores
 * the shared pieces and prepares a notification builder that auto-cancels and alerts only once, so
 * repeated progress updates stay silent. Subclasses begin work in start and stop it in cancel. The
 * task list belongs to the caller, and subclasses remove themselves from it when they end.
 */
package com.ss.android.bling.download;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.ss.android.bling.R;
import com.ss.android.bling.utils.Config;

import java.util.List;

public abstract class AbsTask {
    protected Context context;
    protected FileDownloadManager fileDownloadManager;
    protected NotificationManager notificationManager;
    protected NotificationCompat.Builder builder;
    /**
     * Identifies this task's notification for notify and cancel; callers give each task its own.
     */
    protected int notificationId;
    protected List<AbsTask> taskList;
    /**
     * Time of the last progress notification in milliseconds; starting at 0 lets the first update
     * through.
     */
    protected long lastUpdateTime = 0;
    protected String downloadUrl;
    protected String filePath;
    protected String fileName;

    public AbsTask(Context context, FileDownloadManager fileDownloadManager, NotificationManager notificationManager, int notificationId,
                   List<AbsTask> taskList, String downloadUrl, String filePath, String fileName) {
        this.context = context;
        this.fileDownloadManager = fileDownloadManager;
        this.notificationManager = notificationManager;
        this.notificationId = notificationId;
        this.taskList = taskList;
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
        this.fileName = fileName;
        builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(Config.SMALL_ICON)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo))
                .setTicker(context.getString(R.string.sync_pinnedBar_isSyncing_title))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);
    }

    abstract public void start();

    abstract public void cancel();
}
