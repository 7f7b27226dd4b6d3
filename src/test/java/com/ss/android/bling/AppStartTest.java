/*
 * Launches the app under Robolectric with StubServer running and checks that BeanManager holds the
 * app's beans. It then builds MainActivity and clicks each home entry in turn, reading back which
 * activity each click started. The effects and editor entries open the same picker, so the test
 * tells them apart by the ActivityMapper.TO_ACTIVITY value each click leaves behind.
 */
package com.ss.android.bling;

import android.content.Intent;

import com.ss.android.bling.picker.PickImgActivity;
import com.ss.android.bling.schema.Actions.OpenCameraActivity;
import com.ss.android.bling.setting.SettingActivity;
import com.ss.android.bling.stub.StubServer;
import com.ss.android.bling.utils.ActivityMapper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs once before the class's tests, so the server is up before MainActivity is built.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void appRegistersItsBeansAndHomeOpensEachEntry() {
        assertTrue(BeanManager.getInstance().get("app_model") instanceof AppModel);
        // The key is the assertion message, so a failure names the missing bean.
        for (String key : new String[]{"activity_monitor", "network_monitor", "lifecycle_monitor",
                "image_monitor", "schema_kit", "api", "update_model", "download_kit",
                "app_event_spirit", "notify_spirit", "push_spirit"}) {
            assertNotNull(key, BeanManager.getInstance().opt(key));
        }

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(OpenCameraActivity.class.getName(), clickAndGetStarted(home, R.id.home_camera));
        assertEquals(PickImgActivity.class.getName(), clickAndGetStarted(home, R.id.home_effects));
        // Checked right after its click, since the editor click below overwrites TO_ACTIVITY.
        assertEquals(ActivityMapper.BLING_ACTIVITY, ActivityMapper.TO_ACTIVITY);
        assertEquals(PickImgActivity.class.getName(), clickAndGetStarted(home, R.id.home_editor));
        assertEquals(ActivityMapper.EDITOR_ACTIVITY, ActivityMapper.TO_ACTIVITY);
        assertEquals(SettingActivity.class.getName(), clickAndGetStarted(home, R.id.home_settings));
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call sees only the start from
     * its own click; if the click started nothing it returns null and getComponent fails.
     */
    private static String clickAndGetStarted(MainActivity home, int id) {
        home.findViewById(id).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        return started.getComponent().getClassName();
    }
}
