package com.ss.android.bling.download;

import android.content.Context;
import android.graphics.Bitmap;

import com.ss.android.bling.editor.stickers.StickersPresenter;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorriren.model.data.Sticker;
import lorriren.model.util.Jsons;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Job: a template's sticker is downloaded once and then served from the download kit's cache.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadKitTest {

    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.startForApp();
    }

    @Test
    public void aStickerIsFetchedOnceThenServedFromTheCache() {
        Context app = RuntimeEnvironment.getApplication();
        // As a template's pipeline brings it from the server.
        Sticker heart = Jsons.provideGson().fromJson("{\"url\":\"" + server.baseUrl()
                + "/static/stickers/heart.png\",\"type\":2,\"w\":0.3,\"h\":0.3}", Sticker.class);
        List<Sticker> stickers = Collections.singletonList(heart);

        Map<String, Bitmap> first = StickersPresenter.prepareStickersBlocked(app, stickers);
        Map<String, Bitmap> second = StickersPresenter.prepareStickersBlocked(app, stickers);

        assertNotNull(first.get(heart.url));
        assertNotNull(second.get(heart.url));
        assertEquals(first.get(heart.url).getWidth(), second.get(heart.url).getWidth());
        assertEquals(1, server.hits("/static/stickers/heart.png"));
    }
}
