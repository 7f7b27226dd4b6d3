/*
 * Counts UpdateModel's update events, launches the home, and waits for the first dialog, which
 * must be a ConfirmDialog showing the version and its notes. The negative button dismisses it. The
 * home is then stopped and restarted, and after a second update event and a drained main looper,
 * exactly one dialog has ever been shown.
 */
package com.ss.android.bling;

import android.os.Looper;
import android.widget.TextView;

import com.ss.android.bling.beans.upgrade.UpdateModel;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.stub.StubServer;
import com.ss.android.bling.ui.widget.dialogs.ConfirmDialog;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import lorriren.presentation.BeanManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home's update prompt: offered when the settings refresh reports a newer version, once a run.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeUpdatePromptTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void homeOffersTheNewVersionOnceARun() throws Exception {
        // Counts every event from the start, so the launch's event is 1 and the one after the
        // restart is 2.
        AtomicInteger updateEvents = new AtomicInteger();
        ((UpdateModel) BeanManager.getInstance().get("update_model")).updateInfoEvent()
                .subscribe(info -> updateEvents.incrementAndGet());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TestPhotos.await("the expected state", 5000, () -> ShadowDialog.getLatestDialog() != null);

        ConfirmDialog prompt = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("新版本 1.1.0", ((TextView) prompt.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("新增相框模板，上传更快",
                ((TextView) prompt.findViewById(R.id.tv_description1)).getText().toString());
        prompt.findViewById(R.id.btn_negative).performClick();
        assertFalse(prompt.isShowing());

        // Back to the app: the settings refresh reports the version again, the prompt stays away.
        home.pause().stop();
        home.restart().resume();
        TestPhotos.await("the expected state", 5000, () -> updateEvents.get() == 2);
        // Runs what the second event posted to the main thread, so a repeat prompt would already
        // be counted below.
        shadowOf(Looper.getMainLooper()).idle();
        // getShownDialogs keeps dismissed dialogs too, so 1 means only the first prompt was ever
        // shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
