/*
 * Checks that coming to the foreground on Wi-Fi fetches /template.
 * BlingUICategory.parseAllSectionMap must then return the same sections as StubServer, with the
 * same template ids in the same order. The test next polls five preview and sticker files, moving
 * the main looper 100 ms on each poll, and each file must be fetched exactly once. Last, an error
 * reply with no data is parsed and must find no template.
 */
package com.ss.android.bling.api;

import android.os.Looper;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.bling.BlingUICategory;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: coming to the foreground on Wi-Fi caches the template catalogue for the bling page and
 * preloads its previews and sticker assets.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateCatalogueTest {

    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.startForApp();
    }

    @Test
    public void foregroundCachesTheCatalogueAndPreloadsItsFiles() throws Exception {
        // This is set before the home is built. The emulated default network has no Wi-Fi type
        // until ActivationTest.onWifi gives it one.
        ActivationTest.onWifi();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(server.awaitRequests("/template", 1, 5000));

        // The map is polled because it is empty until the fetched catalogue has been cached.
        TestPhotos.await("the catalogue", 5000, () -> !BlingUICategory.parseAllSectionMap().isEmpty());
        Map<String, List<NTemplateResponse.Template>> sections = BlingUICategory.parseAllSectionMap();
        assertEquals(server.sections().keySet(), sections.keySet());
        for (Map.Entry<String, List<String>> section : server.sections().entrySet()) {
            List<String> ids = new ArrayList<>();
            // sections.get would return null for an unknown key, but the key-set equality above
            // already ensures that each server section is present.
            for (NTemplateResponse.Template template : sections.get(section.getKey())) {
                ids.add(template.id);
            }
            // List equality also checks order, so the same ids in a different order fail here.
            assertEquals(section.getValue(), ids);
        }

        for (String file : new String[]{"/static/previews/1001.png", "/static/previews/1002.png",
                "/static/previews/1003.png", "/static/stickers/heart.png", "/static/stickers/board.png"}) {
            // The assets are fetched one at a time, 100 ms (on the looper clock) apart.
            TestPhotos.await(file, 5000, () -> {
                // The looper is moved inside the poll because the delayed asset fetches only run
                // as the main looper's clock advances.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return server.hits(file) > 0;
            });
            // Exactly one hit is required, so downloading the same file twice fails.
            assertEquals(file, 1, server.hits(file));
        }
        // An answer without data, as an error reply, has no template to find.
        assertNull(NTemplateResponse.fromJson("{\"code\":1,\"message\":\"busy\"}").find("1001"));
    }
}
