/*
 * Opens the effects screen on a generated photo, applies a template from a named tab, presses
 * save, and checks what the save produces. These are the share intent and its file's folder,
 * format and EXIF position, a single media store row, and the server's record of the template id.
 * MediaStoreStub is installed before the screen opens, and the row count is read back from the
 * store.
 */
package com.ss.android.bling.bling;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore;

import com.ss.android.bling.R;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.share.ShareActivity;
import com.ss.android.bling.stub.MediaStoreStub;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Save: the result is written under DCIM, entered in the media store with the photo's EXIF, the
 * template is recorded by the server, and the share screen opens on the saved file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlingSaveTest {
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.startForApp();
    }

    @Test
    public void theResultIsSavedToDcimAndTheMediaStoreAndShareOpens() throws Exception {
        // Installed before the screen is opened.
        MediaStoreStub.install();
        Context app = RuntimeEnvironment.getApplication();
        BlingActivity bling = BlingFlow.open(BlingFlow.writePhoto(app, 800, 600));
        BlingFlow.tab(bling, "人像").performClick();
        // Gives the tab switch time to refill the rows so the template can be found and tapped.
        BlingFlow.settle(200);
        BlingFlow.tapTemplate(bling, "相框");
        // The wait ends when the save button becomes enabled after the template is tapped.
        TestPhotos.await("the expected state", 8000, () -> bling.findViewById(R.id.save).isEnabled());

        bling.findViewById(R.id.save).performClick();
        Intent[] share = new Intent[1];
        // A one-slot array lets the lambda keep the intent it polled, because
        // getNextStartedActivity hands each intent out only once.
        TestPhotos.await("the expected state", 8000, () -> (share[0] = shadowOf(bling).getNextStartedActivity()) != null);

        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        File saved = new File(share[0].getStringExtra("image_path"));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), saved.getParentFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the header, which is enough to get the MIME type.
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        float[] latLong = new float[2];
        assertTrue(new ExifInterface(saved.getPath()).getLatLong(latLong));
        // The photo's EXIF position carries over into the saved file, within 1e-4 degrees.
        assertArrayEquals(new float[]{31.5f, 121.25f}, latLong, 1e-4f);
        // Polled, because the store row can appear after the share screen has already opened;
        // exactly one row must name the file.
        TestPhotos.await("the expected state", 8000, () -> count(app, saved) == 1);
        assertTrue(server.awaitRequests("/media/save_template", 1, 5000));
        assertEquals(Collections.singletonList("1002"), server.savedTemplateIds());
    }

    private static int count(Context context, File image) {
        // Matches rows whose DATA column equals the file path; try-with-resources closes the
        // cursor.
        try (Cursor rows = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DATA + "=?", new String[]{image.getPath()}, null)) {
            return rows.getCount();
        }
    }
}
