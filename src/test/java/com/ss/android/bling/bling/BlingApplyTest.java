/*
 * Opens the bling screen on an 800x600 photo, clears the record of GPU renders and taps the 心动
 * template. The progress dialog must be showing right after the tap and gone once save is enabled.
 * The template request must carry tid 1001, and exactly two GPU renders must have run. The shown
 * bitmap must keep 800x600, with a reddish sticker pixel and a photo pixel. Exactly one 800-wide
 * JPEG must have been written to the share directory.
 */
package com.ss.android.bling.bling;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ss.android.bling.R;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.stub.ShadowGPUImage;
import com.ss.android.bling.stub.StubServer;
import com.ss.android.bling.utils.PathUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.ss.android.bling.bling.BlingFlow.bitmap;
import static com.ss.android.bling.bling.BlingFlow.preview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A tap on a template: its spec is fetched and rendered on the photo (beautify and prettify on the
 * GPU, the sticker downloaded and drawn), the result is shown and written, save is enabled.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlingApplyTest {
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.startForApp();
    }

    @Test
    public void aTemplateIsRenderedOnThePhotoShownAndWritten() throws Exception {
        BlingActivity bling = BlingFlow.open(BlingFlow.writePhoto(RuntimeEnvironment.getApplication(), 800, 600));
        // The record is cleared after opening, so only the renders caused by the tap are counted.
        ShadowGPUImage.RENDERED.clear();

        BlingFlow.tapTemplate(bling, "心动");
        // The dialog is read right after the tap, before any waiting, so it is caught while the
        // work is still running.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestPhotos.await("the expected state", 8000, () -> bling.findViewById(R.id.save).isEnabled());

        assertFalse(progress.isShowing());
        assertEquals("1001", server.requests("/media/template").get(0).query.get("tid"));
        // Exactly two renders, one each for the beautify and prettify passes.
        assertEquals(2, ShadowGPUImage.RENDERED.size());
        Bitmap result = bitmap(preview(bling));
        assertEquals(800, result.getWidth());
        assertEquals(600, result.getHeight());
        // A pixel expected inside the drawn sticker: red above 150 and blue below 150. The hex
        // value is the message, so a failure shows the actual colour.
        int heart = result.getPixel(636, 148);
        assertTrue(Integer.toHexString(heart), Color.red(heart) > 150 && Color.blue(heart) < 150);
        // A pixel away from the sticker must still show the photo, with red above 200 and blue
        // below 100.
        int photo = result.getPixel(100, 500);
        assertTrue(Integer.toHexString(photo), Color.red(photo) > 200 && Color.blue(photo) < 100);

        // Exactly one file means the result was written once.
        File[] written = PathUtils.getInstance().getShareDir().listFiles();
        assertEquals(1, written.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is decoded, which gives the MIME type and width without loading the
        // pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(written[0].getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(800, bounds.outWidth);
    }
}
