package com.ss.android.bling.beans.push;

import android.content.Context;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.stub.StubServer;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Push registration: on opening, the app registers with both push services and sends the server
 * the token each of them issued.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.startForApp();
    }

    @Test
    public void openingTheAppSendsEachPushServiceTokenToTheServer() throws Exception {
        // Opening the home is what starts registration with both push services.
        Robolectric.buildActivity(MainActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        // The tokens the push service stand-ins issued (kept in their own preferences).
        TestPhotos.await("the expected state", 5000, () -> app.getSharedPreferences("umeng_push_stand_in", 0).contains("device_token")
                && app.getSharedPreferences("mipush_stand_in", 0).contains("reg_id"));
        // These are read only after the wait above, so neither is null.
        String umengToken = app.getSharedPreferences("umeng_push_stand_in", 0).getString("device_token", null);
        String miRegId = app.getSharedPreferences("mipush_stand_in", 0).getString("reg_id", null);

        // The tokens reach the server asynchronously, so both are polled for until they match what
        // the services issued.
        TestPhotos.await("the expected state", 5000, () -> umengToken.equals(server.pushTokens().get("umeng"))
                && miRegId.equals(server.pushTokens().get("mi")));
        Map<String, String> tokens = server.pushTokens();
        assertEquals(umengToken, tokens.get("umeng"));
        assertEquals(miRegId, tokens.get("mi"));
        // The token is sent with PUT.
        assertEquals("PUT", server.requests("/push/token").get(0).method);
        // The channels the services were registered for came from the server.
        assertTrue(server.awaitRequests("/push/channel", 1, 5000));
    }
}
