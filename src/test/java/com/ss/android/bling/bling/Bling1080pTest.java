/*
 * Opens the bling screen on an 800x600 photo and applies the 油画 template, whose result is fetched
 * from the server. Before the tap, the photo drawable is cleared through reflection, and it is
 * restored once save is enabled. The second upload must be the 1080p one, carrying the first
 * upload's md5 and an 800-wide image. The result request must send that md5 and tid 1003, and the
 * preview must become a new 800-wide bitmap. A second tap fetches the result again without a new
 * upload. Pressing compare shows the original, and releasing it shows the result.
 */
package com.ss.android.bling.bling;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.ss.android.bling.R;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import static com.ss.android.bling.bling.BlingFlow.bitmap;
import static com.ss.android.bling.bling.BlingFlow.preview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

/**
 * A need_1080p template: the 1080p photo is uploaded once, the finished image is fetched from the
 * server and shown; holding "compare" shows the original photo, releasing it the result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Bling1080pTest {
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.startForApp();
    }

    @Test
    public void the1080pResultIsShownAndCompareHoldsTheOriginal() throws Exception {
        BlingActivity bling = BlingFlow.open(BlingFlow.writePhoto(RuntimeEnvironment.getApplication(), 800, 600));
        Drawable original = preview(bling);
        View save = bling.findViewById(R.id.save);

        // Tapped as if the photo had not shown yet: the 1080p upload does not wait for it.
        Field shown = BlingActivity.class.getDeclaredField("originalDrawable");
        shown.setAccessible(true);
        shown.set(bling, null);
        BlingFlow.tapTemplate(bling, "油画");
        TestPhotos.await("the expected state", 8000, save::isEnabled);
        // The drawable is restored so the compare step has the original to show. It is the same
        // object that preview returned right after opening.
        shown.set(bling, original);

        // Index 1 is the 1080p upload. Index 0 holds the earlier upload, whose md5 it must refer
        // to.
        StubServer.Upload upload = server.uploads().get(1);
        assertEquals("/media/1080p", upload.path);
        assertEquals(server.uploads().get(0).md5, upload.fields.get("md5"));
        assertEquals(800, upload.width);
        Map<String, String> query = server.requests("/media/template/1080p").get(0).query;
        assertEquals(upload.fields.get("md5"), query.get("md5"));
        assertEquals("1003", query.get("tid"));
        assertNotSame(original, preview(bling));
        assertEquals(800, bitmap(preview(bling)).getWidth());
        // The progress dialog must be gone once the result is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        BlingFlow.tapTemplate(bling, "油画");
        // Waits for the second result fetch with the dialog closed. The 1080p upload count must
        // then still be 1, so the second apply does not send the photo again.
        TestPhotos.await("the expected state", 8000, () -> server.hits("/media/template/1080p") == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, server.hits("/media/1080p"));

        Drawable result = preview(bling);
        View compare = bling.findViewById(R.id.contrast_layout);
        // A press at (5,5) at time 0 and a release 10 ms later. assertSame compares identity, so
        // the exact original and result drawables must come back.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertSame(original, preview(bling));
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertSame(result, preview(bling));
    }
}
