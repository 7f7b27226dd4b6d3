/*
 * Exercises JournalAnalytics against an in-process OkHttp interceptor that records each
 * gzip-compressed batch and answers with queued statuses. Each test stores events, forces a send
 * with onSessionEnd, and moves Robolectric's clock to trigger retries. It then checks the batch
 * count, the pause time kept in AppModel, and the events left in the journal database. The sender
 * works on its own thread, so the tests sleep or poll with deadlines before asserting.
 */
package lorriren.analytics.journal;

import android.app.Application;

import com.ss.android.bling.api.ApiCenter;
import com.ss.android.bling.utils.Config;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import lorriren.analytics.framework.entities.UserProperty;
import lorriren.analytics.framework.platforms.AnalyticsContext;
import lorriren.model.AppModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.GzipSource;
import okio.Okio;

import static org.junit.Assert.assertEquals;

/**
 * The journal's rules: events leave the database only once the server took them; server errors are retried after
 * growing delays and then sending pauses for an hour; client errors are not retried.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class JournalSenderTest {

    /** Built once: the model is a singleton for the life of the test JVM. */
    private static AppModel appModel;

    /** What the server answers, in order (200 once empty), and the batches it received. */
    private final ConcurrentLinkedQueue<Integer> answers = new ConcurrentLinkedQueue<>();
    /**
     * Synchronized because the interceptor adds batches on the sender's thread while the test
     * thread reads them.
     */
    private final List<JSONObject> batches = Collections.synchronizedList(new ArrayList<>());

    private JournalAnalytics journal;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Built lazily on the first test and reused by later ones.
        if (appModel == null) {
            appModel = new AppModel(app, 1);
        }
        // Clears any pause left by an earlier test so sending is allowed at once.
        appModel.setLongProperty(AppModel.Property.NextJournalSendAvailableTime, 0);
        // Sent just now, so only a forced trigger (a session end) sends.
        appModel.setLongProperty(AppModel.Property.LatestJournalSendTime, System.currentTimeMillis());
        // The interceptor answers without calling proceed, so the base URL's port 9 is never
        // contacted.
        OkHttpClient server = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            // Every batch must be gzip-compressed, and its body is unzipped and parsed as one JSON
            // object.
            assertEquals("gzip", request.header("Content-Encoding"));
            Buffer sent = new Buffer();
            request.body().writeTo(sent);
            try {
                batches.add(new JSONObject(Okio.buffer(new GzipSource(sent)).readUtf8()));
            } catch (org.json.JSONException e) {
                // Interceptors may only throw IOException, so the checked JSONException is turned
                // into an error.
                throw new AssertionError(e);
            }
            Integer status = answers.poll();
            // An empty queue means success: with five queued 500s, the first five batches fail and
            // the sixth gets 200.
            int code = status == null ? 200 : status;
            // Error answers carry a JSON code and message, shaped like a server refusal.
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("-")
                    .body(ResponseBody.create(MediaType.parse("application/json"),
                            code == 200 ? "{}" : "{\"code\":" + code + ",\"message\":\"refused\"}"))
                    .build();
        }).build();
        journal = new JournalAnalytics(appModel, new ApiCenter("http://127.0.0.1:9/", Config.STATIC_HOST, server));
        // Supplies the user property, the application and a non-debug flag that the journal reads
        // when created.
        journal.onCreate(new AnalyticsContext() {
            @Override
            public UserProperty getUserProperty() {
                UserProperty property = new UserProperty();
                property.put("channel", "test");
                return property;
            }

            @Override
            public Application getApp() {
                return app;
            }

            @Override
            public boolean isDebug() {
                return false;
            }
        });
    }

    @Test
    public void serverErrorsAreRetriedThenSendingWaitsAnHour() throws Exception {
        for (int i = 0; i < 5; i++) {
            answers.add(500);
        }
        journal.onEvent("app_enter", true, null);
        // A session end forces the send, even though LatestJournalSendTime says a send just
        // happened.
        journal.onSessionEnd(1000);
        awaitBatches(1);
        // Retries after 2, 8, 18 and 32 s; the fifth failure stops them.
        for (int retry = 1; retry <= 4; retry++) {
            // Worked case for retry 3: the delay is 18 s. After 17 s the count must still be 3,
            // and one more second brings batch 4.
            long delay = 2L * retry * retry;
            advanceSeconds(delay - 1);
            assertEquals(retry, batches.size());
            advanceSeconds(1);
            awaitBatches(1 + retry);
        }
        // The pause ends one hour after the fifth failure, checked within a 1000 ms tolerance.
        assertEquals(System.currentTimeMillis() + 3600 * 1000,
                appModel.getLongProperty(AppModel.Property.NextJournalSendAvailableTime), 1000);
        // A failed batch leaves its one event in the database.
        assertEquals(1, new JournalDBHelper(RuntimeEnvironment.getApplication()).queryAllEventsCount());

        journal.onSessionEnd(1000);
        // Nothing should arrive during the pause, so this waits a fixed time instead of polling
        // for a count.
        Thread.sleep(300);
        assertEquals(5, batches.size());

        // An hour later (the wait is kept on the wall clock).
        appModel.setLongProperty(AppModel.Property.NextJournalSendAvailableTime, System.currentTimeMillis() - 1);
        journal.onSessionEnd(1000);
        awaitBatches(6);
        // Only after the server accepts the batch does the event leave the database.
        awaitStored(0);
    }

    @Test
    public void aClientErrorIsNotRetriedAndItsEventsGoWithTheNextBatch() throws Exception {
        // Only one 400 is queued, so every later batch gets 200.
        answers.add(400);
        journal.onEvent("app_enter", true, null);
        journal.onSessionEnd(1000);
        awaitBatches(1);
        // A minute is far past the first retry delay of 2 s, yet no retry may appear after a
        // client error.
        advanceSeconds(60);
        assertEquals(1, batches.size());

        journal.onEvent("app_stay", true, null);
        journal.onSessionEnd(1000);
        awaitBatches(2);
        // The event refused with the 400 stays stored and travels in the next batch, ahead of the
        // new one.
        JSONArray events = batches.get(1).getJSONArray("events");
        assertEquals(2, events.length());
        assertEquals("app_enter", events.getJSONObject(0).getString("event"));
        assertEquals("app_stay", events.getJSONObject(1).getString("event"));
        awaitStored(0);
    }

    /** Lets the sender handle the last answer, then moves its clock on. */
    private static void advanceSeconds(long seconds) throws InterruptedException {
        Thread.sleep(200);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        // The second sleep gives a retry due at the new clock time a chance to run before the
        // caller counts batches.
        Thread.sleep(200);
    }

    private void awaitBatches(int count) throws InterruptedException {
        // Polls for up to 5 s. The equality check afterwards also fails if more batches than
        // expected arrived.
        long deadline = System.nanoTime() + 5_000_000_000L;
        while (batches.size() < count && System.nanoTime() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(count, batches.size());
    }

    private static void awaitStored(int count) throws InterruptedException {
        // Opens its own helper on the journal's database to count what is still stored.
        JournalDBHelper db = new JournalDBHelper(RuntimeEnvironment.getApplication());
        long deadline = System.nanoTime() + 5_000_000_000L;
        while (db.queryAllEventsCount() != count && System.nanoTime() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(count, db.queryAllEventsCount());
    }
}
