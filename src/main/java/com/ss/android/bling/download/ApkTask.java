/*
 * Downloads an APK through FileDownloadManager, mirrors its progress in a notification and
 * installs the file once it passes a validity check. start registers one listener that updates the
 * notification and forwards each event to an optional external listener. On finish or error, that
 * listener removes the notification and drops this task from the shared list. cancel does the same
 * cleanup and then stops the running download, looked up by its URL.
 */
package com.ss.android.bling.download;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.Toast;

import com.ss.android.bling.R;

import lorriren.model.util.CommonUtils;

import java.io.File;
import java.util.List;

import okhttp3.OkHttpClient;

import solid.download.DownloadTask;
import solid.download.DownloadTaskListener;
import solid.util.L;

public class ApkTask extends AbsTask {
    private DownloadTaskListener externalListener;
    private OkHttpClient httpClient;

    public ApkTask(Context context, FileDownloadManager fileDownloadManager, NotificationManager notificationManager, int notificationId,
                   List<AbsTask> taskList, String downloadUrl, String filePath, String fileName, OkHttpClient httpClient,
                   DownloadTaskListener externalListener) {
        super(context, fileDownloadManager, notificationManager, notificationId, taskList,
                downloadUrl, filePath, fileName);
        this.externalListener = externalListener;
        this.httpClient = httpClient;
    }

    @Override
    public void start() {
        // Passing false as the last argument makes the download wait for a free slot instead of
        // jumping the queue.
        fileDownloadManager.putTask(httpClient, downloadUrl, filePath, fileName, new DownloadTaskListener() {
            @Override
            public void updateProcess(DownloadTask task) {
                long currentTime = System.currentTimeMillis();
                // Throttles notification updates, and the external progress callback with them, to
                // one per 200 ms. If a callback at 1000 ms sets lastUpdateTime, one at 1150 ms is
                // skipped (150 < 200) and one at 1220 ms passes (220 >= 200).
                if (currentTime - lastUpdateTime >= 200) {
                    lastUpdateTime = currentTime;
                    // Progress is shown out of 100, so the task's percent fills the bar directly.
                    builder.setProgress(100, task.getDownloadPercent(), false);
                    notificationManager.notify(notificationId, builder.build());
                    if (null != externalListener) {
                        externalListener.updateProcess(task);
                    }
                }
            }

            @Override
            public void finishDownload(DownloadTask task, File file) {
                notificationManager.cancel(notificationId);
                // Removing itself leaves the owner's list holding only tasks still under way.
                taskList.remove(ApkTask.this);
                // Checks the file against the expected total size; an invalid package is deleted,
                // never installed, and reported to the external listener as a file error.
                boolean valid = CommonUtils.isApkValid(context, file, task.getTotalSize());
                if (!valid) {
                    if (!file.delete())
                        L.e("apkTask", "failed to delete file: " + file.getAbsolutePath());
                    Toast.makeText(context, R.string.download_invalid_installpackage, Toast.LENGTH_SHORT).show();
                } else {
                    CommonUtils.installApk(context, file);
                }
                if (null != externalListener) {
                    if (valid)
                        externalListener.finishDownload(task, file);
                    else
                        externalListener.errorDownload(DownloadTask.ERROR_FILE);
                }
            }

            @Override
            public void preDownload() {
                builder.setContentTitle(context.getString(R.string.sync_pinnedBar_isDownloading));
                notificationManager.notify(notificationId, builder.build());

                if (null != externalListener) {
                    externalListener.preDownload();
                }
            }

            @Override
            public void errorDownload(int errorCode) {
                // Error cleanup mirrors finishDownload: the notification and list entry go before
                // the toast and the callback.
                notificationManager.cancel(notificationId);
                taskList.remove(ApkTask.this);
                Toast.makeText(context, R.string.sync_toast_didNotDownload_title, Toast.LENGTH_SHORT).show();
                if (null != externalListener) {
                    externalListener.errorDownload(errorCode);
                }
            }
        }, false);
    }

    @Override
    public void cancel() {
        notificationManager.cancel(notificationId);
        taskList.remove(this);
        DownloadTask task = fileDownloadManager.getTask(downloadUrl);
        if (task != null) {
            task.cancel(true);
        }
    }
}
