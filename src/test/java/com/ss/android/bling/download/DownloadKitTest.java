/*
 * Checks, under Robolectric and against a stub server started once for the class, that a sticker
 * bitmap prepared twice through StickersPresenter is requested from the server only once, and that
 * FileDownloadManager and the download kit keep their slot and error rules. A single listener
 * turns every finished file and every error into a string in one list. The test then waits until
 * that list holds seven entries before checking it for the APK error.
 */
package com.ss.android.bling.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ss.android.bling.editor.stickers.StickersPresenter;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorriren.model.data.Sticker;
import lorriren.model.util.Jsons;
import lorriren.presentation.BeanManager;

import java.io.File;
import java.util.ArrayList;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import solid.download.DownloadTask;
import solid.download.DownloadTaskListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: a template's sticker is downloaded once and then served from the download kit's cache;
 * file downloads run at most five at a time, and a downloaded APK that is no package is an error.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadKitTest {

    /**
     * Shared by the whole class; its per-path hit counts are what prove the second sticker call
     * used the cache.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.startForApp();
    }

    @Test
    public void aStickerIsFetchedOnceThenServedFromTheCacheAndDownloadsKeepToTheirSlots() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // As a template's pipeline brings it from the server.
        Sticker heart = Jsons.provideGson().fromJson("{\"url\":\"" + server.baseUrl()
                + "/static/stickers/heart.png\",\"type\":2,\"w\":0.3,\"h\":0.3}", Sticker.class);
        List<Sticker> stickers = Collections.singletonList(heart);

        // Both calls block until the bitmaps are ready, so the maps can be read at once; the
        // second call is expected to be answered from the cache.
        Map<String, Bitmap> first = StickersPresenter.prepareStickersBlocked(app, stickers);
        Map<String, Bitmap> second = StickersPresenter.prepareStickersBlocked(app, stickers);

        assertNotNull(first.get(heart.url));
        assertNotNull(second.get(heart.url));
        assertEquals(first.get(heart.url).getWidth(), second.get(heart.url).getWidth());
        // Exactly one request for the sticker path means the second prepare did not download
        // again, even though both maps hold a bitmap of the same width.
        assertEquals(1, server.hits("/static/stickers/heart.png"));

        List<String> heard = new ArrayList<>();
        DownloadTaskListener listener = new DownloadTaskListener() {
            @Override public void updateProcess(DownloadTask task) {
            }

            @Override public void finishDownload(DownloadTask task, File file) {
                // A " gone" suffix marks a file that no longer exists when finishDownload reports
                // it, so the last assertion can tell a deleted APK from a kept one.
                heard.add(file.getName() + (file.exists() ? "" : " gone"));
            }

            @Override public void preDownload() {
            }

            @Override public void errorDownload(int error) {
                heard.add("error " + error);
            }
        };
        FileDownloadManager manager = FileDownloadManager.getInstance(app);
        String dir = app.getCacheDir().getPath();
        // The query suffix makes every task URL distinct while the server serves the same picture,
        // for example ".../heart.png?n=3" saved as "heart3".
        String url = heart.url + "?n=";
        // Five downloads take the five slots, the sixth waits; paused, it gives back no slot.
        for (int i = 1; i <= 6; i++) {
            manager.putTask(new OkHttpClient(), url + i, dir, "heart" + i, listener, false);
        }
        manager.pause(url + 6);
        manager.putTask(new OkHttpClient(), url + 7, dir, "heart7", listener, false);
        // The status is read right after putTask, so PENDING shows the seventh task was queued
        // behind the occupied slots rather than started.
        assertEquals(AsyncTask.Status.PENDING, manager.getTask(url + 7).getStatus());

        // The server's APK is no installable package.
        DownloadKit kit = (DownloadKit) BeanManager.getInstance().get("download_kit");
        kit.downloadApk(server.baseUrl() + "/static/bling.apk", dir, "bling.apk", listener);
        // Polls until seven entries have arrived or the given limit runs out.
        TestPhotos.await("the downloads", 8000, () -> heard.size() == 7);
        // Passing heard.toString() as the message puts every recorded entry into the failure
        // output.
        assertTrue(heard.toString(), heard.contains("error " + DownloadTask.ERROR_FILE));
        assertFalse(heard.toString(), heard.contains("bling.apk gone"));
    }
}
