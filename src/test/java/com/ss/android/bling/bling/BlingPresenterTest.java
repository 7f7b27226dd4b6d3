/*
 * Calls BlingPresenter's three steps in order against the stub server, then checks the two uploads
 * the server recorded. The 1080p upload takes its md5 from the first answer, so the steps cannot
 * be reordered. await turns each observable into its single item by polling until it emits or
 * fails.
 */
package com.ss.android.bling.bling;

import android.content.Context;

import com.ss.android.bling.api.response.NUploadedMediaResultResponse;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.stub.StubServer;
import com.ss.android.bling.utils.MediaInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the uploads carry: the 480p copy with the photo's date, place and size, then the 1080p copy
 * with the md5 the first upload was answered with.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlingPresenterTest {
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.startForApp();
    }

    @Test
    public void theUploadsCarryThePhotosDetailsAndThe1080pOneItsMd5() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Called only so the catalogue is cached before the presenter runs.
        BlingFlow.home();
        // A 1600x1200 (4:3) photo, larger than both scaled copies.
        MediaInfo photo = BlingFlow.mediaInfo(app, BlingFlow.writePhoto(app, 1600, 1200));
        BlingPresenter presenter = new BlingPresenter(app, photo);

        NUploadedMediaResultResponse answer = await(presenter.upload());
        await(presenter.getCategories(answer));
        await(presenter.upload1080P());

        StubServer.Upload first = server.uploads().get(0);
        assertEquals("/media", first.path);
        // The 480p copy keeps the 4:3 ratio: 480 * 4 / 3 = 640.
        assertEquals(640, first.width);
        assertEquals(480, first.height);
        // Only the date and the hour and minute are fixed; the rest of the string is left free.
        assertTrue(first.fields.get("taken"), first.fields.get("taken").startsWith("2017-06-01T10:20:"));
        assertEquals("31.5", first.fields.get("latitude"));
        assertEquals("121.25", first.fields.get("longitude"));
        // The size fields carry the photo's 1080p bounds from mediaInfo: 1080 * 4 / 3 = 1440.
        assertEquals("1440", first.fields.get("width"));
        assertEquals("1080", first.fields.get("height"));

        StubServer.Upload second = server.uploads().get(1);
        assertEquals("/media/1080p", second.path);
        assertEquals(1440, second.width);
        assertEquals(answer.data.md5, second.fields.get("md5"));
        assertEquals(first.fields.get("taken"), second.fields.get("taken"));
        assertEquals("31.5", second.fields.get("latitude"));
        // The 1080p upload sends no size fields.
        assertFalse(second.fields.containsKey("width"));
    }

    /** The single item the observable emits, delivered on the main looper. */
    static <T> T await(Observable<T> observable) throws Exception {
        List<T> items = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        // Errors are collected rather than thrown so the assertion can show them; only the first
        // item is returned, and any later ones are ignored.
        observable.subscribe(items::add, errors::add);
        TestPhotos.await("the expected state", 8000, () -> !items.isEmpty() || !errors.isEmpty());
        assertTrue(errors.toString(), errors.isEmpty());
        return items.get(0);
    }
}
