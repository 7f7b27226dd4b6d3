/*
 * Sends four payloads straight into a PushManager built on a plain Application and records each
 * call to its data handler. Only the umeng alert with stat_key daily may be passed on, as channel,
 * a space and the raw text. The push_test alert, the silent alert and a body that is not JSON must
 * cause no call.
 */
package com.ss.android.bling.beans.push;

import android.app.Application;
import android.os.Looper;

import com.ss.android.bling.beans.ActivityMonitor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Which pushes reach the data handler: test and silent pushes never do. Runs without the app's App.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushManagerTest {

    @Test
    public void testAndSilentPushesAreNotHandedOn() {
        Application app = RuntimeEnvironment.getApplication();
        PushManager pushManager = new PushManager(app, null, new ActivityMonitor(app), null);
        List<String> handled = new ArrayList<>();
        pushManager.setPushDataHandler((channel, data) -> handled.add(channel + " " + data));

        pushManager.handlePushData("mi", "{\"alert_id\":\"1\",\"type\":\"alert\",\"stat_key\":\"push_test\"}");
        pushManager.handlePushData("mi", "{\"alert_id\":\"2\",\"type\":\"alert\",\"stat_key\":\"silent\"}");
        pushManager.handlePushData("umeng", "{\"alert_id\":\"3\",\"type\":\"alert\",\"stat_key\":\"daily\"}");
        pushManager.handlePushData("umeng", "not json");
        // The looper is idled before counting because the handler may be called through the main
        // looper. Without the idle, the list could still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, handled.size());
        // An exact string match: the handler gets the channel and the data text in that order,
        // separated by one space.
        assertEquals("umeng {\"alert_id\":\"3\",\"type\":\"alert\",\"stat_key\":\"daily\"}", handled.get(0));
    }
}
