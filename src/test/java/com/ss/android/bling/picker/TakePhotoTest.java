/*
 * Takes photos through two entries, the editor grid's take-photo button and the home camera entry,
 * answering each camera request with MediaStoreStub and then reading the next screen's intent.
 * Each taken file is checked against the media store by its DATA path. A last pass recreates the
 * camera activity during a request, writes the photo by hand to the output it asked for, and
 * delivers the result to the new instance.
 */
package com.ss.android.bling.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.bling.BlingActivity;
import com.ss.android.bling.editor.EditorActivity;
import com.ss.android.bling.schema.Actions.OpenCameraActivity;
import com.ss.android.bling.stub.MediaStoreStub;
import com.ss.android.bling.stub.StubServer;
import com.ss.android.bling.utils.MediaInfo;
import com.ss.android.bling.utils.PathUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A photo taken from the editor's grid opens the editor on it; one taken from the home's camera
 * entry opens the effects screen; both end up in the media store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePhotoTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void aTakenPhotoIsScannedAndOpensTheChosenScreen() throws Exception {
        MediaStoreStub.install();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.home_editor).performClick();
        PickImgActivity grid = Robolectric.buildActivity(PickImgActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        grid.findViewById(R.id.take_photo).performClick();
        // answerCamera serves the grid's pending camera request. The grid then opens the editor on
        // the new file, which must sit in the default camera folder.
        MediaStoreStub.answerCamera(grid);
        Intent editor = awaitStarted(grid);
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        String taken = editor.getStringExtra("media_path");
        assertEquals(PathUtils.getDefaultCameraPath(), new File(taken).getParent());
        assertTrue(inMediaStore(taken));

        home.findViewById(R.id.home_camera).performClick();
        OpenCameraActivity camera = Robolectric.buildActivity(OpenCameraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        MediaStoreStub.answerCamera(camera);
        Intent effects = awaitStarted(camera);
        assertEquals(BlingActivity.class.getName(), effects.getComponent().getClassName());
        // From the home camera the effects screen opens with "home_camera" as its origin, and the
        // camera activity finishes.
        assertEquals("home_camera", effects.getStringExtra("from"));
        MediaInfo photo = effects.getParcelableExtra("image_media_info");
        assertTrue(inMediaStore(photo.getPath()));
        assertTrue(camera.isFinishing());

        // Turned while the camera is open: the camera is not asked again, and its photo is found.
        home.findViewById(R.id.home_camera).performClick();
        ActivityController<OpenCameraActivity> turned = Robolectric.buildActivity(OpenCameraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // The capture output is read before recreate. Since cameraOutput drains what it reads, the
        // null afterwards means the new instance queued no capture request.
        Uri output = cameraOutput(turned.get());
        turned.recreate();
        assertNull(cameraOutput(turned.get()));
        // Writes a 64x48 JPEG to that output through the content resolver, standing in for the
        // camera app.
        try (OutputStream out = turned.get().getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Reports success with a null data intent, so the activity can only find the photo through
        // the output it asked for before recreate.
        turned.get().onActivityResult(513, Activity.RESULT_OK, null);
        photo = awaitStarted(turned.get()).getParcelableExtra("image_media_info");
        assertTrue(inMediaStore(photo.getPath()));
    }

    /** The next screen the activity opens, past the camera request. */
    private static Intent awaitStarted(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        TestPhotos.await("a screen opened", 5000, () -> {
            started[0] = shadowOf(activity).getNextStartedActivity();
            // Intents without a component, such as the camera request, are drained and skipped.
            // Polling goes on until an explicit screen is started or 5 s pass.
            return started[0] != null && started[0].getComponent() != null;
        });
        return started[0];
    }

    /** The file a camera request asked for since the last look, or null without one. */
    private static Uri cameraOutput(Activity activity) {
        Uri output = null;
        // Drains every request for a result queued since the last call and keeps the EXTRA_OUTPUT
        // of the last image-capture request, so a later call sees only newer requests.
        for (ShadowActivity.IntentForResult asked; (asked = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
                output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            }
        }
        return output;
    }

    private static boolean inMediaStore(String path) {
        try (android.database.Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null)) {
            // True when at least one media store row has this DATA path. The try-with-resources
            // closes the cursor.
            return row.moveToFirst();
        }
    }
}
