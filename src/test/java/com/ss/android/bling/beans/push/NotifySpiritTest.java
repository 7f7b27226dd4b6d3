/*
 * Uses NotifySpirit directly with a plain Application and its own ActivityMonitor, so no app beans
 * are involved. A background alert (display_strategy 1) sent with no screen open is not posted.
 * Once an activity is set up, it is posted, and so is an always alert (0). After the activity is
 * paused and stopped, a background alert is dropped again. The posted count, read from the
 * manager's shadow, goes 0, 1, 2, 2.
 */
package com.ss.android.bling.beans.push;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.ss.android.bling.beans.ActivityMonitor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The display strategy: an "always" alert is posted whatever the app's state; a "background" alert
 * only while the app is in app state 3 (a screen in the foreground). Runs without the app's App.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotifySpiritTest {

    @Test
    public void backgroundAlertsArePostedOnlyInAppState3() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The monitor is created before the screen is set up, so it is in place when that screen's
        // lifecycle runs.
        NotifySpirit notifySpirit = new NotifySpirit(app, new ActivityMonitor(app));
        ShadowNotificationManager posted =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        JSONObject always = new JSONObject("{\"title\":\"a\",\"display_strategy\":0}");
        JSONObject background = new JSONObject("{\"title\":\"b\",\"display_strategy\":1}");

        notifySpirit.showAlertNotification(app, "mi", background); // no screen open yet
        assertEquals(0, posted.size());

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        notifySpirit.showAlertNotification(app, "mi", background);
        assertEquals(1, posted.size());
        notifySpirit.showAlertNotification(app, "mi", always);
        assertEquals(2, posted.size());

        // Pausing and stopping the only screen moves the app out of state 3, so the next
        // background alert has to be dropped.
        screen.pause().stop();
        notifySpirit.showAlertNotification(app, "mi", background);
        assertEquals(2, posted.size());
    }
}
