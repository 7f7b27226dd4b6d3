/*
 * Checks that the analytics of one foreground stay reach StubServer. The test opens the home,
 * clicks its camera button and builds the camera screen from the captured intent. It then pauses
 * and stops both screens so the app leaves the foreground. Next it polls the server's events until
 * an app_stay event appears. The enter, click and stay events must all have arrived, and every
 * event must carry the same non-zero session_id.
 */
package com.ss.android.bling.analytics;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.schema.Actions.OpenCameraActivity;
import com.ss.android.bling.stub.MediaStoreStub;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: the session's events (its start, a tap logged through AnalyticKit, its end) are journaled
 * and uploaded to the server when the app goes to the background.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {

    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        // The server is kept in a static field because the test reads the events it recorded.
        server = StubServer.startForApp();
    }

    @Test
    public void aSessionsEventsArriveAtTheServerWhenTheAppLeaves() throws Exception {
        MediaStoreStub.install();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.home_camera).performClick();
        Intent camera = shadowOf(home.get()).getNextStartedActivity();
        // The order follows a device switch: the home pauses before the camera is set up and stops
        // only after it. The app never has zero started screens in between, which the single
        // session check below relies on.
        home.pause();
        ActivityController<OpenCameraActivity> opened = Robolectric.buildActivity(OpenCameraActivity.class, camera).setup();
        home.stop();
        // Stopping the last started screen takes the app to the background, and that is when the
        // events are expected to upload.
        opened.pause().stop();

        List<String> names = new ArrayList<>();
        // The list is cleared and rebuilt on each poll, so retries do not pile up duplicate names.
        // Polling ends once app_stay is present, or fails after 5000 ms.
        TestPhotos.await("the session's end", 5000, () -> {
            names.clear();
            server.events().forEach(event -> names.add(event.get("event").getAsString()));
            return names.contains("app_stay");
        });
        // The collected names are the failure message, so a failing run shows everything that did
        // arrive.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("app_enter", "home_clickCamera", "app_stay")));
        // One foreground stay, one session id: the time the app came to the foreground.
        long session = server.events().get(0).get("session_id").getAsLong();
        assertNotEquals(0, session);
        for (JsonObject event : server.events()) {
            assertEquals(event.toString(), session, event.get("session_id").getAsLong());
        }
    }
}
