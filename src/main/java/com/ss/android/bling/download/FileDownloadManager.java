/*
 * Runs URL downloads as DownloadTask jobs with at most five started at once, queuing the rest
 * until a slot frees. putTask wraps the caller's listener so each finish or error calls finish,
 * which removes the task and starts pending tasks in the order they were added. tasks maps each
 * URL to its job and taskList keeps that order; execute and finish are synchronized around the
 * running count. One shared instance keeps the application context from the last non-null call to
 * getInstance.
 */
package com.ss.android.bling.download;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import okhttp3.OkHttpClient;

import solid.download.DownloadTask;
import solid.download.DownloadTaskListener;
import solid.util.PathUtils;

public final class FileDownloadManager {
    private static FileDownloadManager instance = new FileDownloadManager();
    /**
     * Both are keyed by URL, so a second putTask for a URL already present replaces its map entry
     * while the list gains a second copy.
     */
    private Map<String, DownloadTask> tasks = new ArrayMap<>();
    private LinkedList<String> taskList = new LinkedList<>();
    private Context context;
    private static final int MAX_CONCURRENT_DOWNLOAD_TASK_NUM = 5;

    /**
     * Tasks started and not yet finished or paused; it can exceed the limit when a task jumps the
     * queue.
     */
    private int concurrentTaskNum = 0;

    private FileDownloadManager() {
    }

    public static FileDownloadManager getInstance(Context context) {
        // A null context keeps the one stored earlier.
        if (context != null)
            instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * 暂停正在下载的任务
     */
    public boolean pause(String url) {
        DownloadTask downloadTask = tasks.get(url);
        if (downloadTask == null)
            return false;
        else {
            // Frees the slot at once, so a queued task can start; a task still pending holds none.
            downloadTask.onCancelled();
            finish(url, downloadTask.getStatus() != AsyncTask.Status.PENDING);
            return true;
        }
    }

    public DownloadTask getTask(String url) {
        return tasks.get(url);
    }

    /**
     * These overloads default the folder to the DCIM path from PathUtils and the queue flag to
     * false.
     */
    public boolean putTask(OkHttpClient httpClient, String url, final DownloadTaskListener listener) {
        return putTask(httpClient, url, PathUtils.getDCIMLorrirenPath(), null, listener, false);
    }

    public boolean putTask(OkHttpClient httpClient, String url, String fileName, final DownloadTaskListener listener) {
        return putTask(httpClient, url, PathUtils.getDCIMLorrirenPath(), fileName, listener, false);
    }

    public boolean putTask(OkHttpClient httpClient, String url, String fileName, final DownloadTaskListener listener, boolean jumpTheQueue) {
        return putTask(httpClient, url, PathUtils.getDCIMLorrirenPath(), fileName, listener, jumpTheQueue);
    }

    /**
     * Returns false and registers nothing when building the task throws either caught exception;
     * otherwise the task is registered and either started or left pending.
     */
    public boolean putTask(OkHttpClient httpClient, final String url, String filePath, String fileName, final DownloadTaskListener listener, boolean jumpTheQueue) {
        try {
            DownloadTask downloadTask = new DownloadTask(context, url, filePath, fileName, new DownloadTaskListener() {
                @Override
                public void updateProcess(DownloadTask task) {
                    listener.updateProcess(task);
                }

                @Override
                public void finishDownload(DownloadTask task, File file) {
                    // Listener errors are swallowed so that finish still runs and the slot is
                    // released.
                    try {
                        listener.finishDownload(task, file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish(url, true);
                }

                @Override
                public void preDownload() {
                    listener.preDownload();
                }

                @Override
                public void errorDownload(int errorCode) {
                    // Here the slot is freed before the listener hears of the error, the reverse
                    // of the order in finishDownload.
                    finish(url, true);
                    listener.errorDownload(errorCode);
                }
            }, httpClient);
            tasks.put(url, downloadTask);
            taskList.add(url);
            execute(downloadTask, jumpTheQueue);
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void showNotification() {

    }

    private synchronized void execute(DownloadTask downloadTask, boolean jumpTheQueue) {
        // With five running, a normal task stays pending, while a task that jumps the queue starts
        // and raises the count to six.
        if (concurrentTaskNum < MAX_CONCURRENT_DOWNLOAD_TASK_NUM || jumpTheQueue) {
            concurrentTaskNum++;
            downloadTask.execute();
        }
    }

    private synchronized void finish(String url, boolean releaseSlot) {
        taskList.remove(url);
        tasks.remove(url);
        // A finish frees the slot its task held. Each still-pending task is then offered a slot in
        // insertion order; execute skips it once the limit is full.
        if (releaseSlot)
            concurrentTaskNum--;
        Iterator<String> urlIterator = taskList.iterator();
        DownloadTask downloadTask;
        while(urlIterator.hasNext()) {
            String queuedUrl = urlIterator.next();
            downloadTask = tasks.get(queuedUrl);
            // Only PENDING tasks are offered, so running tasks in the list are not started twice.
            // After one finish leaves four running, the first pending task starts and the rest
            // stay queued.
            if (null != downloadTask && downloadTask.getStatus() == AsyncTask.Status.PENDING) {
                execute(downloadTask, false);
            }
        }
    }
}
