/*
 * Feeds three outside intents to the two entry activities and checks where each one sends the
 * user. A shared JPEG reaches the effects screen with its file path, an edit request reaches the
 * editor with the same path, and a PNG share of image row 999 ends at home. Each intent is first
 * resolved through the package manager, so the manifest's filters are checked as well.
 * awaitStarted polls for up to 5 s for the next activity the entry screen starts.
 */
package com.ss.android.bling.called;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.bling.BlingActivity;
import com.ss.android.bling.editor.EditorActivity;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.stub.MediaStoreStub;
import com.ss.android.bling.stub.StubServer;
import com.ss.android.bling.utils.MediaInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A photo sent from another app opens the effects screen, one given to edit opens the editor, and
 * one that can't be read goes home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SentPhotoTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void sentAndEditIntentsOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installed before the photo is added, so addImage can register it and return its content
        // URI.
        MediaStoreStub.install();
        File photo = TestPhotos.add(app, "Trip", "sea.jpg");
        Uri uri = MediaStoreStub.addImage(app, photo); // its row, as a gallery app sends it

        // The photo goes in as a content URI, so the entry screen has to map it back to the file
        // path checked below.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
        Intent effects = awaitStarted(open(app, send, OutBlingActivity.class));
        assertEquals(BlingActivity.class.getName(), effects.getComponent().getClassName());
        // The effects screen is told the photo came from outside.
        assertEquals("outside", effects.getStringExtra("from"));
        assertEquals(photo.getPath(), ((MediaInfo) effects.getParcelableExtra("image_media_info")).getPath());

        // ACTION_EDIT carries the URI as its data, not as an extra.
        Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(uri, "image/jpeg");
        Intent editor = awaitStarted(open(app, edit, OutEditActivity.class));
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getPath(), editor.getStringExtra("media_path"));

        // A PNG share pointing at image row 999, an id this test does not add.
        Intent unreadable = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999));
        Activity out = open(app, unreadable, OutBlingActivity.class);
        assertEquals(MainActivity.class.getName(), awaitStarted(out).getComponent().getClassName());
        // The entry screen finishes after sending the user home.
        assertTrue(out.isFinishing());
    }

    /** Resolves the intent as the system would and opens the screen it names. */
    private static Activity open(Application app, Intent intent, Class<? extends Activity> expected) {
        // Fails before anything is built if the intent resolves to a different activity than
        // expected.
        assertEquals(expected.getName(), intent.resolveActivity(app.getPackageManager()).getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static Intent awaitStarted(Activity activity) throws Exception {
        // A one-slot array lets the lambda keep the intent, since each started intent is handed
        // out only once.
        Intent[] started = new Intent[1];
        TestPhotos.await("a screen opened", 5000,
                () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
