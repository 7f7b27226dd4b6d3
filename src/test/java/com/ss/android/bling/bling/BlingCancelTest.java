package com.ss.android.bling.bling;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.ss.android.bling.R;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.ss.android.bling.bling.BlingFlow.preview;
import static com.ss.android.bling.bling.BlingFlow.settle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Back on the progress dialog while a template is processed: the answer that is on its way and the
 * 1080p image being loaded are dropped, and the photo stays as it was.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlingCancelTest {
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.startForApp();
    }

    @Test
    public void backWhileProcessingDropsThePendingWork() throws Exception {
        BlingActivity bling = BlingFlow.open(BlingFlow.writePhoto(RuntimeEnvironment.getApplication(), 800, 600));
        Drawable original = preview(bling);

        // The answer to this tap is already on its way when Back closes the dialog; the settle
        // below gives it time to arrive, so the preview check proves it was dropped rather than
        // merely late.
        BlingFlow.tapTemplate(bling, "心动");
        ShadowDialog.getLatestDialog().onBackPressed();
        settle(3000);
        // assertSame needs the very same Drawable instance, so even an identical re-render would
        // fail here.
        assertSame(original, preview(bling));

        BlingFlow.tapTemplate(bling, "油画");
        // Back as soon as the finished image is requested, before it can arrive.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Capped at 8 s so a request that never comes ends the loop instead of hanging; the
        // assertions below then fail.
        long deadline = System.currentTimeMillis() + 8000;
        // One main-looper task at a time, not idle(), so the loop stops right after the task that
        // requested the finished image and before its answer is handled. When the looper is idle,
        // the 2 ms sleep lets background threads move on.
        while (server.hits("/media/template/1080p") == 0 && System.currentTimeMillis() < deadline) {
            if (main.isIdle()) {
                Thread.sleep(2);
            } else {
                main.runOneTask();
            }
        }
        // Exactly one 1080p upload has reached the server across both taps.
        assertEquals(1, server.hits("/media/1080p"));
        ShadowDialog.getLatestDialog().onBackPressed();
        settle(1500);

        // After Back the dialog is closed, the photo is the original and Save stays disabled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertSame(original, preview(bling));
        assertFalse(bling.findViewById(R.id.save).isEnabled());
    }
}
