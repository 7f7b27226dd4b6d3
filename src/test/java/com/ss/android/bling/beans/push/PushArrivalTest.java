/*
 * Checks the path from a push service to a posted notification. After the home is built, an alert
 * is delivered through PushAgent with a title, content, timestamp, link and a picture URL on
 * StubServer. A second alert without a picture is delivered through MiPushClient. Each delivery is
 * retried until it is accepted, and the test then waits for the notification count to grow. It
 * checks the first notification's title, text, time and picture, and looks up the second by its
 * title.
 */
package com.ss.android.bling.beans.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.stub.StubServer;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push arrives through either push service and is posted as a notification with its title,
 * text, time and picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PushArrivalTest {

    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.startForApp();
    }

    @Test
    public void aPushFromEitherServiceIsPostedAsANotification() throws Exception {
        // The home is built first, so the app has started before any push is delivered.
        Robolectric.buildActivity(MainActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // The picture URL points at StubServer, so the big picture can only appear after 1001.png
        // is actually fetched.
        String withPicture = "{\"alert_id\":\"a1\",\"type\":\"alert\",\"stat_key\":\"new_templates\","
                + "\"title\":\"新模板上线\",\"content\":\"快来试试相框\",\"timestamp\":1500000000,"
                + "\"o_url\":\"luna://effect\",\"big_picture_url\":\"" + server.baseUrl()
                + "/static/previews/1001.png\"}";
        // deliverCustomMessage is called again until it returns true, for up to 5000 ms. A
        // delivery that is not accepted right after startup is therefore retried.
        TestPhotos.await("the expected state", 5000, () -> PushAgent.deliverCustomMessage(app, withPicture));
        TestPhotos.await("the expected state", 5000, () -> notifications.size() == 1);
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("新模板上线", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("快来试试相框", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The timestamp is in seconds and Notification.when is in milliseconds: 1500000000 × 1000
        // = 1500000000000.
        assertEquals(1500000000000L, n.when);
        // This is non-null only if the picture was downloaded and attached to the notification.
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));

        TestPhotos.await("the expected state", 5000, () -> MiPushClient.deliverPassThroughMessage(app,
                "{\"alert_id\":\"a2\",\"type\":\"alert\",\"title\":\"周末活动\",\"content\":\"晒图赢好礼\"}"));
        TestPhotos.await("the expected state", 5000, () -> notifications.size() == 2);
        // The second notification is found by title rather than by index, so the manager's
        // ordering of the two does not matter.
        assertTrue(notifications.getAllNotifications().stream().anyMatch(
                m -> "周末活动".equals(m.extras.getCharSequence(Notification.EXTRA_TITLE).toString())));
    }
}
