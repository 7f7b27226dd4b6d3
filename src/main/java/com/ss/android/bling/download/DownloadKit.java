/*
 * Fetches sticker images into an on-disk cache named by a digest of each URL, and also starts APK
 * downloads with notifications. Callers get stickers through loadOrDownloadFile, which runs on a
 * thread pool and yields the URL with its decoded bitmap. preload queues URLs that a low-priority
 * handler thread downloads one at a time: only on Wi-Fi, up to 100, and only while no on-demand
 * load is running. The handler thread owns the counters; both paths post messages to it, and a
 * network change re-triggers scheduling. onCreate must run before any other call, and onDestroy
 * stops the thread and cancels APK tasks.
 */
package com.ss.android.bling.download;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.support.annotation.WorkerThread;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.bling.App;
import com.ss.android.bling.beans.NetworkMonitor;
import com.ss.android.bling.utils.Lists;
import com.ss.android.bling.utils.PathUtils;

import lorriren.presentation.BeanManager;
import lorriren.presentation.util.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Subscriber;
import rx.Subscription;

import solid.download.DownloadTaskListener;
import solid.infrastructure.AbsBean;
import solid.util.DigestUtils;
import solid.util.FileUtils;
import solid.util.L;

public class DownloadKit extends AbsBean {
    private static final Pattern pathPattern = Pattern.compile("stickers/([^?]*)");
    private static final int PRELOAD_MAX_COUNT = 100;
    private static final int KEEP_ALIVE_TIME = 10;
    private static final int TYPE_START_DOWNLOAD = 1;
    private static final int TYPE_DOWNLOAD_COMPLETE = 2;
    private static final int TYPE_DOWNLOAD_SCHEDULE = 3;
    private static final int TYPE_DOWNLOAD_SUCCESS = 4;

    /**
     * Number of on-demand loads in flight; preloading waits while it is above zero. Changed only
     * on the handler thread.
     */
    private int stickerDownloadCount = 0;
    private int preloadCount = 0;

    private HandlerThread handlerThread;
    private ExecutorService executorService;
    private Queue<String> preloadQueue;
    private Handler handler;
    private Subscription networkChangeSubscription;

    private FileDownloadManager fileDownloadManager;
    private NotificationManager notificationManager;
    /**
     * Next notification id for an APK task; starts at 0 and goes up by one per download.
     */
    private int baseNotificationId;
    private ArrayList<AbsTask> taskList;

    /**
     * The name is a digest of the whole URL, so the same URL always maps to the same cache file.
     */
    public static String generateFileName(String url) {
        String fileName = null;
        try {
            fileName = DigestUtils.getStringMd5(url);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            fileName = DigestUtils.getStringMd5(url);
        }
        return fileName;
    }

    private static File getCachePath(String url) {
        return new File(PathUtils.getInstance().getStickerCacheDir(), generateFileName(url));
    }

    /**
     * Blocking network I/O, so it runs on the pool threads and the preload handler thread, never
     * on the main thread.
     */
    @WorkerThread
    private boolean downloadSticker(String url, File file) {
        OkHttpClient httpClient = HttpUtils.provideMediaImageHttpClient();
        try {
            Request request = new Request.Builder().url(url).build();
            final Call call = httpClient.newCall(request);
            Response response = call.execute();
            if (response.isSuccessful()) {
                InputStream stream = response.body().byteStream();
                // Written to a file of this thread's own and renamed when whole, so a reader never
                // sees a partly written cache file.
                File temp = new File(file.getPath() + "." + Thread.currentThread().getId());
                OutputStream outputStream = new FileOutputStream(temp);
                // Returns false on a non-success status or any exception.
                boolean written = FileUtils.safeCopy(stream, outputStream) && temp.renameTo(file);
                // On failure the partial temp file is removed, leaving no cache entry, so the next
                // request downloads again.
                if (!written) temp.delete();
                return written;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A file that fails to decode is deleted so the next request downloads it again; the null
     * bitmap is still returned to the caller.
     */
    private Bitmap toBitmap(File file) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap == null) {
                file.delete();
            }
            return bitmap;
        } catch (Throwable throwable) {
            // Errors thrown while decoding, such as running out of memory, also drop the file and
            // are then rethrown.
            file.delete();
            throw throwable;
        }
    }

    /**
     * Returns at once. The future resolves to null when the download fails, or to a pair whose
     * bitmap is null when decoding fails.
     */
    public Future<Pair<String, Bitmap>> loadOrDownloadFile(String url) {
        return executorService.submit(new StickerCallable(url));
    }

    public void preload(List<String> urls) {
        if (!Lists.isEmpty(urls)) {
            // Each call replaces the queue, dropping URLs from an earlier call that were not yet
            // fetched.
            preloadQueue = new ConcurrentLinkedQueue<>(urls);
            handler.sendEmptyMessage(TYPE_DOWNLOAD_SCHEDULE);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Lowest priority keeps preloading behind other work. All handler messages run here one at
        // a time, so the counters need no locking.
        handlerThread = new HandlerThread("sticker-preload", Process.THREAD_PRIORITY_LOWEST);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), msg -> {
            boolean handled = true;
            switch (msg.what) {
                // START and COMPLETE bracket each on-demand load. With two loads running the count
                // goes 1, 2, then back to 1, and only the drop to 0 resumes preloading.
                case TYPE_START_DOWNLOAD:
                    stickerDownloadCount++;
                    break;
                case TYPE_DOWNLOAD_COMPLETE:
                    if (--stickerDownloadCount == 0) {
                        schedule();
                    }
                    break;
                case TYPE_DOWNLOAD_SCHEDULE:
                    schedule();
                    break;
                // Once 100 preload downloads have been counted, the queue is emptied so scheduling
                // stops.
                case TYPE_DOWNLOAD_SUCCESS:
                    if (++preloadCount >= PRELOAD_MAX_COUNT) {
                        preloadQueue.clear();
                    }
                    break;
                default:
                    handled = false;
                    break;
            }

            return handled;
        });

        // A ThreadPoolExecutor with an unbounded work queue grows past its core size only when the
        // queue is full, so loads run on a single thread in submission order.
        executorService = createExecutor(1, 10, new PriorityThreadFactory("sticker-download", Process.THREAD_PRIORITY_DEFAULT));

        NetworkMonitor networkMonitor = BeanManager.getInstance().get("network_monitor");
        networkChangeSubscription = networkMonitor.networkConnectStatusChange().subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Void aVoid) {
                handler.sendEmptyMessage(TYPE_DOWNLOAD_SCHEDULE);
            }
        });

        taskList = new ArrayList<>();
        Context context = App.getInstance();
        fileDownloadManager = FileDownloadManager.getInstance(context);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            handlerThread.quit();
            if (!networkChangeSubscription.isUnsubscribed())
                networkChangeSubscription.unsubscribe();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            for (AbsTask item : taskList)
                item.cancel();
            taskList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the handler thread. It takes one URL and downloads it right there, blocking this
     * thread; the runnable then posts the next schedule 100 ms later. Preloads thus form a chain
     * that ends when Wi-Fi is lost, the queue is empty, the cap is hit or an on-demand load is
     * running.
     */
    private void schedule() {
        NetworkMonitor networkMonitor = BeanManager.getInstance().get("network_monitor");
        if (!networkMonitor.isWifi()) {
            Log.d("DownloadKit", "preload is not under wifi environment");
            return;
        }

        if (stickerDownloadCount <= 0 && preloadCount < PRELOAD_MAX_COUNT && preloadQueue != null && !preloadQueue.isEmpty()) {
            String url = preloadQueue.poll();
            if (!TextUtils.isEmpty(url)) {
                // run is called directly, not submitted, so the preload happens on the handler
                // thread rather than the sticker pool.
                new CacheStickerRunnable(url).run();
            }
        }
    }

    private ExecutorService createExecutor(int initPoolSize, int maxPoolSize, ThreadFactory threadFactory) {
        return new ThreadPoolExecutor(initPoolSize, maxPoolSize, KEEP_ALIVE_TIME,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
    }

    private class StickerCallable implements Callable<Pair<String, Bitmap>> {

        private String url;

        StickerCallable(String url) {
            this.url = url;
        }

        @Override
        public Pair<String, Bitmap> call() throws Exception {
            // Posted before any work and matched in finally by COMPLETE, so the in-flight count
            // stays balanced even when the load throws or returns early.
            handler.sendEmptyMessage(TYPE_START_DOWNLOAD);
            try {
                File cache = getCachePath(url);
                // Here a cached file counts once it exists; the preload check also requires a
                // non-zero length.
                if (cache.exists()) {
                    return Pair.create(url, toBitmap(cache));
                }

                if (!downloadSticker(url, cache)) {
                    return null;
                }

                return Pair.create(url, toBitmap(cache));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                throw throwable;
            } finally {
                handler.sendEmptyMessage(TYPE_DOWNLOAD_COMPLETE);
            }
        }
    }

    private class CacheStickerRunnable implements Runnable {
        private String url;

        CacheStickerRunnable(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                File cache = getCachePath(url);
                // Cache hits return without counting toward the preload cap, but finally still
                // posts the next schedule.
                if (cache.exists() && cache.length() > 0) {
                    Log.d("StickerPreload", "hit cache = " + url);
                    return;
                }

                // The download result is ignored here, so a failed download still counts toward
                // the preload cap.
                downloadSticker(url, cache);
                handler.sendEmptyMessage(TYPE_DOWNLOAD_SUCCESS);
                Log.d("StickerPreload", "download = " + url);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                throw throwable;
            } finally {
                // The 100 ms delay spaces out preloads and lets START messages already posted
                // reach the handler before the next URL is chosen.
                Message message = new Message();
                message.what = TYPE_DOWNLOAD_SCHEDULE;
                handler.sendMessageDelayed(message, 100);
            }
        }
    }

    /**
     * All three strings must be non-empty, otherwise only an error is logged. The task joins
     * taskList before start so it can remove itself when it ends and onDestroy can cancel it.
     */
    public void downloadApk(String url, String filePath, String fileName, DownloadTaskListener listener) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
            AbsTask task = new ApkTask(App.getInstance(), fileDownloadManager, notificationManager, baseNotificationId++, taskList,
                    url, filePath, fileName, HttpUtils.provideMediaImageHttpClient(), listener);
            taskList.add(task);
            task.start();
        } else {
            L.e("downloadkit", "invalid parameter");
        }
    }
}
