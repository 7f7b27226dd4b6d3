/*
 * Decides when journaled events are uploaded and performs the upload on a dedicated handler
 * thread. The first trigger creates that thread and a scheduled executor that posts a forced
 * trigger every ten minutes. Later triggers post a message to the handler. A trigger turns into a
 * send when no send is queued, any server back-off has passed, and the trigger is either forced or
 * the send interval has elapsed since the last successful upload. A send uploads every stored
 * event, deletes the sent rows on success, and on server errors retries with growing delays before
 * backing off for an hour.
 */
package lorriren.analytics.journal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Pair;

import lorriren.model.AppModel;
import lorriren.model.api.internal.ApplicationApi;
import lorriren.model.api.request.JsonRequestBody;
import lorriren.model.error.EPError;
import lorriren.model.util.RetrofitHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import solid.util.L;
import solid.util.OsUtils;

public class JournalSender {

    private static final String TAG = "JournalSender";
    private static final String JOURNAL_SENDER_THREAD_NAME = "journal-sender-thread";


    /**
     * Minutes, since the executor is scheduled in TimeUnit.MINUTES.
     */
    private static final long AUTO_TRIGGER_SEND_INITIAL_DELAY = 2;
    private static final long AUTO_TRIGGER_SEND_DELAY = 10;
    /**
     * Milliseconds, compared with wall-clock differences; the wifi interval equals the mobile one.
     */
    private static final long SEND_INTERVAL_MOBILE = 120 * 1000;
    private static final long SEND_INTERVAL_WIFI = SEND_INTERVAL_MOBILE;

    /**
     * One hour in milliseconds: the wait written once the server-error retries are used up.
     */
    private static final long WAIT_SERVER_RECOVERY_DELAY = 1000 * 60 * 60;

    /**
     * Server errors are retried up to four times, with delays growing quadratically from this
     * two-second base.
     */
    private static final int MAX_RETRY_TIMES = 4;
    private static final long RETRY_DELAY = 1000 * 2;

    private static final int MSG_TRIGGER = 1001;
    private static final int MSG_SEND = 1002;

    private final Context context;
    private final JournalStorage storage;

    private final ApplicationApi api;
    private final AppModel appModel;

    private Handler handler;
    private int retryTimes;

    public JournalSender(Context context, JournalStorage storage, ApplicationApi api, AppModel appModel) {
        this.context = context;
        this.storage = storage;
        this.api = api;
        this.appModel = appModel;
    }

    public void triggerSend(boolean forceRealTime) {
        if (handler == null) {
            // Double-checked on the class lock, so concurrent first triggers start only one sender
            // thread.
            synchronized (JournalSender.class) {
                if (handler == null) {
                    // The first trigger is not posted to the handler. Instead the executor's first
                    // forced trigger fires after the initial delay: at once when this trigger was
                    // forced, two minutes later otherwise.
                    startSenderThread(forceRealTime ? 0 : AUTO_TRIGGER_SEND_INITIAL_DELAY);
                    return;
                }
            }
        }

        Message msg = Message.obtain();
        msg.what = MSG_TRIGGER;
        // The flag is boxed into the message and unboxed again in trySend.
        msg.obj = forceRealTime;
        handler.sendMessage(msg);
    }

    private void startSenderThread(long initialDelay) {
        HandlerThread senderThread = new HandlerThread(JOURNAL_SENDER_THREAD_NAME);
        senderThread.start();
        // trySend and doSend both run on this looper thread, one message at a time, so retryTimes
        // and the queued-send check are touched by this thread only.
        handler = new Handler(senderThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TRIGGER:
                        Boolean force = (Boolean) msg.obj;
                        L.d(TAG, "trigger " + force);
                        trySend(force);
                        break;
                    case MSG_SEND:
                        L.d(TAG, "send");
                        doSend();
                        break;
                    default:
                        break;
                }
            }
        };

        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The ten minutes are measured from the end of each run, and every periodic trigger is
        // forced.
        scheduledExecutorService.scheduleWithFixedDelay(
                () -> triggerSend(true), initialDelay, AUTO_TRIGGER_SEND_DELAY, TimeUnit.MINUTES);
    }

    private void trySend(Boolean forceRealTime) {
        // A queued send, including a delayed retry, absorbs this trigger, so a retry delay is
        // never cut short by a new trigger.
        if (handler.hasMessages(MSG_SEND)) {
            L.d(TAG, "trySend, send in queue, quit");
            return;
        }

        // doSend sets this after the retries run out; until then every trigger, forced or not, is
        // dropped.
        long nextSendAvailableTime = appModel.getLongProperty(AppModel.Property.NextJournalSendAvailableTime);
        long currentTime = System.currentTimeMillis();
        if (currentTime < nextSendAvailableTime) {
            L.d(TAG, "trySend, send not available, quite");
            return;
        }

        if (forceRealTime) {
            scheduleSend(0);
            return;
        }

        String networkType = OsUtils.getNetworkType(context);
        // With no network type reported, a non-forced trigger does nothing.
        if (networkType == null) {
            return;
        }

        long latestSendTime = appModel.getLongProperty(AppModel.Property.LatestJournalSendTime);
        boolean shouldSend = false;
        // If the last upload was at t and now is t + 90000 ms, 90 seconds is below the 120000 ms
        // interval, so nothing is sent.
        if ("wifi".equals(networkType)) {
            shouldSend = currentTime - latestSendTime >= SEND_INTERVAL_WIFI;
        } else {
            shouldSend = currentTime - latestSendTime >= SEND_INTERVAL_MOBILE;
        }

        if (shouldSend) {
            scheduleSend(0);
            return;
        }
    }

    private void scheduleSend(long delay) {
        // Keeps at most one send queued; a request made while one is pending is ignored along with
        // its delay.
        if (!handler.hasMessages(MSG_SEND)) {
            handler.sendEmptyMessageDelayed(MSG_SEND, delay);
            L.d(TAG, "schedule send, delay: " + delay);
        }
    }

    private void doSend() {
        // The pair holds the batch and the last row id read, so a successful upload deletes only
        // the rows in this batch.
        Pair<JSONObject, Long> pair = storage.outputAllEvents();
        if (pair == null || pair.first == null) {
            L.d(TAG, "doSend, empty events, quit");
            return;
        }

        try {
            // Failures arrive as EPError, which drives the retry logic; any other throwable is
            // only logged.
            RetrofitHelper.execute(api.uploadEvents(JsonRequestBody.createZipBody(pair.first)));
            storage.onOutputSuccess(pair.second);
            appModel.setLongProperty(AppModel.Property.LatestJournalSendTime, System.currentTimeMillis());
            retryTimes = 0;
        } catch (EPError error) {
            L.e(TAG, "doSend, err: " + error.getMessage());
            // Only server errors count toward retries; other errors wait for the next trigger. The
            // rows stay stored in both cases.
            if (error.isServerError()) {
                retryTimes++;
                // Attempts 1 to 4 reschedule after 2, 8, 18 and 32 seconds. The fifth consecutive
                // server error sets the one-hour back-off and resets the counter.
                if (retryTimes > MAX_RETRY_TIMES) {
                    L.e(TAG, "doSend, serverError, maxRetry exceeded, retry in one hour.");
                    appModel.setLongProperty(AppModel.Property.NextJournalSendAvailableTime,
                            System.currentTimeMillis() + WAIT_SERVER_RECOVERY_DELAY);
                    retryTimes = 0;
                } else {
                    L.e(TAG, "doSend, serverError, retryTimes: " + retryTimes);
                    scheduleSend(getRetryDelay(retryTimes));
                }
            }
            storage.onOutputFailed(pair.second);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            storage.onOutputFailed(pair.second);
            return;
        }
    }

    /**
     * Milliseconds, RETRY_DELAY times the attempt count squared: attempt 3 gives 2000 * 9 = 18000.
     */
    private static long getRetryDelay(int retryTimes) {
        // 0, 2, 8, 18, 32 ...
        return RETRY_DELAY * retryTimes * retryTimes;
    }
}
