/*
 * Posts two alerts through the NotifySpirit registered in BeanManager. One comes through the mi
 * channel with a title and a luna link, the other through umeng with only a title. Sending the
 * first one's content intent must start SchemaActivity with the notification id. Building that
 * activity and idling must then start the home and the camera, and set ActivityMapper.SEL_EFFECT
 * from the link's section. After that, onNotificationShow must return null for that id. Sending
 * the second one's delete intent must likewise drop its record.
 */
package com.ss.android.bling.beans.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.schema.Actions.OpenCameraActivity;
import com.ss.android.bling.schema.SchemaActivity;
import com.ss.android.bling.stub.StubServer;
import com.ss.android.bling.utils.ActivityMapper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import lorriren.presentation.BeanManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A notification tapped opens its link's route and drops its record; one dismissed drops its
 * record too.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void aTapRoutesTheLinkAndATapOrDismissDropsTheRecord() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The instance is taken from BeanManager rather than constructed, so it is the one the app
        // registered as notify_spirit.
        NotifySpirit notifySpirit = (NotifySpirit) BeanManager.getInstance().get("notify_spirit");
        notifySpirit.showAlertNotification(app, "mi", new JSONObject(
                "{\"title\":\"拍一张\",\"content\":\"试试新滤镜\",\"o_url\":\"luna://camera?section=hot\"}"));
        notifySpirit.showAlertNotification(app, "umeng", new JSONObject("{\"title\":\"另一条\"}"));
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification tapped = null;
        Notification dismissed = null;
        // Any notification whose title is not the first alert's counts as the dismissed one. With
        // two posted, that is the umeng alert.
        for (Notification n : notifications.getAllNotifications()) {
            if ("拍一张".contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))) {
                tapped = n;
            } else {
                dismissed = n;
            }
        }

        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        // Sending the PendingIntent plays the user's tap, and the activity it starts is recorded
        // on the application shadow.
        tapped.contentIntent.send();
        Intent schema = shadowApp.getNextStartedActivity();
        int tappedId = schema.getIntExtra(SchemaActivity.NOTIFICATION_ID, -1);
        // The record still exists before the schema screen runs. So the null found later shows
        // that the screen dropped it, not the tap.
        assertNotNull(notifySpirit.onNotificationShow(tappedId));
        // The activity is only created, not resumed. The idle that follows runs whatever was
        // queued on the main looper before the started activities are read.
        Robolectric.buildActivity(SchemaActivity.class, schema).create();
        shadowOf(Looper.getMainLooper()).idle();
        // Read most recent first: the home was opened, then the camera over it.
        assertEquals(OpenCameraActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        // The section=hot value from the link's query must end up in this static field.
        assertEquals("hot", ActivityMapper.SEL_EFFECT);
        assertNull(notifySpirit.onNotificationShow(tappedId));

        // The id is read from the saved extras of the delete intent, with -1 only if the extra is
        // absent.
        int dismissedId = shadowOf(dismissed.deleteIntent).getSavedIntent().getIntExtra("notification_id", -1);
        assertNotNull(notifySpirit.onNotificationShow(dismissedId));
        // Sending the delete intent plays a dismissal, and the idle lets its handling run before
        // the record is checked.
        dismissed.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifySpirit.onNotificationShow(dismissedId));
    }
}
