/*
 * Renders three cover specs on an 800x600 photo through BlingPresenter.change and compares each
 * drawable's intrinsic size with the expected one. spec wraps a list of stickers and a width and
 * height into a Card.CoverSpec parsed from JSON. The board sticker is type 4 covering the whole
 * frame, and the plain one is type 2 in a small box.
 */
package com.ss.android.bling.bling;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import lorriren.model.data.Card;
import lorriren.model.util.Jsons;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;

/**
 * The size a spec is rendered at (BlingPresenter hands it to SpecTask): a spec with a board
 * sticker and its own size renders at that size; otherwise the photo's bounds are used.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderSizeTest {

    @BeforeClass
    public static void server() throws Exception {
        // The returned server is not kept, because no hit counts are read here.
        StubServer.startForApp();
    }

    @Test
    public void aBoardRendersAtTheSpecsSizeElseAtThePhotos() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BlingPresenter presenter = new BlingPresenter(app, BlingFlow.mediaInfo(app, BlingFlow.writePhoto(app, 800, 600)));
        String board = "{\"type\":4,\"mode\":2,\"x\":0,\"y\":0,\"w\":1,\"h\":1}";
        String sticker = "{\"type\":2,\"mode\":0,\"x\":0.1,\"y\":0.1,\"w\":0.2,\"h\":0.2}";

        // A board plus a spec size of 720x1280 renders at that size.
        assertSize(720, 1280, render(presenter, spec(720, 1280, board + "," + sticker)));
        // A zero width counts as no size, so the photo's 800x600 is used even with a board.
        assertSize(800, 600, render(presenter, spec(0, 1280, board)));
        // Without a board the spec's own size is ignored.
        assertSize(800, 600, render(presenter, spec(720, 1280, sticker)));
    }

    private static Card.CoverSpec spec(int w, int h, String stickers) {
        return Jsons.parse("{\"w\":" + w + ",\"h\":" + h + ",\"pipelines\":[{\"sticker\":[" + stickers + "]}]}",
                Card.CoverSpec.class);
    }

    private static Drawable render(BlingPresenter presenter, Card.CoverSpec spec) throws Exception {
        // The render runs on the io scheduler and is delivered on the main thread, as await
        // expects.
        return BlingPresenterTest.await(presenter.change(spec)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()));
    }

    private static void assertSize(int width, int height, Drawable drawable) {
        assertEquals(width + "x" + height, drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight());
    }
}
