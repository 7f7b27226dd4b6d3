/*
 * Checks library rules in isolation from the app's start-up. Launch sources come from a link's
 * query. Stickers keep their type through Gson and a Parcel. ISO dates drop microseconds.
 * Transformations compare by their settings, before and after disk keying. Album dates of the
 * current year show no year. File chunks count gaps past the end only up to the file size.
 */
package lorriren;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.ss.android.bling.glide.transformations.PrettifyBitmapTransformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import lorriren.analytics.framework.entities.AnalyticsConfig;
import lorriren.analytics.framework.entities.UserProperty;
import lorriren.analytics.framework.platforms.AbsAnalytics;
import lorriren.model.data.Prettify;
import lorriren.model.data.Sticker;
import lorriren.model.util.IsoDateUtils;
import lorriren.model.util.Jsons;
import lorriren.model.util.chunk.FileChunk;
import lorriren.model.util.chunk.FileChunks;
import lorriren.presentation.glide.SimpleBitmapTransformation;
import lorriren.presentation.util.DateUtils;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import rx.functions.Func0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the library parts the app rests on: launch sources, sticker data, ISO dates,
 * transformation keys, album dates and file chunks. Runs without the app's App.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryRulesTest {

    @Test
    public void aLinkWithoutExtrasGivesItsLaunchSource() {
        // Only provideLaunchSourceExtractor is exercised, so every abstract provider may return
        // null.
        AnalyticsConfig config = new AnalyticsConfig() {
            @Override public Application provideApp() { return null; }
            @Override public boolean isDebug() { return false; }
            @Override protected AbsAnalytics[] providePlatforms() { return null; }
            @Override protected Class<? extends AbsAnalytics>[] provideUIDestinations() { return null; }
            @Override protected Func0<UserProperty> provideUserPropertyGenerator() { return null; }
        };
        // The source comes from the launchSource query parameter of a link that has no extras.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("luna://effect?launchSource=push"));
        assertEquals("push", config.provideLaunchSourceExtractor().call(link));
        // An opaque link has no query at all, and the extractor must give null for it.
        assertNull(config.provideLaunchSourceExtractor()
                .call(new Intent(Intent.ACTION_VIEW, Uri.parse("luna:effect"))));
    }

    @Test
    public void aBoardStaysABoardThroughAParcelAndDiffersFromAPlainSticker() {
        // The JSON is left open at "type" so each parse supplies its own type: 4 must parse as a
        // board, 2 as a plain sticker.
        String json = "{\"url\":\"a.png\",\"w\":0.5,\"h\":0.5,\"id\":7,\"mode\":1,\"type\":";
        Sticker board = Jsons.provideGson().fromJson(json + "4}", Sticker.class);
        Parcel parcel = Parcel.obtain();
        board.writeToParcel(parcel, 0);
        // Rewinds to the start; without this the read would begin past the written data.
        parcel.setDataPosition(0);
        Sticker copy = Sticker.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(copy.isBoard());
        // The JSON's mode 1 must read back as MODE_FILL, and equality must hold across the Parcel
        // round trip.
        assertEquals(Sticker.MODE_FILL, copy.getMode());
        assertEquals(board, copy);
        // The only difference is the type, so type takes part in equals.
        assertNotEquals(board, Jsons.provideGson().fromJson(json + "2}", Sticker.class));
    }

    @Test
    public void isoDatesReadMicrosecondsAndWriteMilliseconds() {
        long millis = 1456794307999L;
        // The fraction .999999 s must become 999 ms, truncated rather than rounded up into the
        // next second. Both IsoDateUtils classes must agree on this.
        assertEquals(millis, IsoDateUtils.fromIsoDateFormat("2016-03-01T09:05:07.999999+0800"));
        assertEquals(millis, com.ss.android.bling.utils.IsoDateUtils
                .fromIsoDateFormat("2016-03-01T09:05:07.999999+0800"));
        String written = com.ss.android.bling.utils.IsoDateUtils.toIsoDateFormat(millis);
        // Only seconds and milliseconds are checked, parts that a whole-hour zone offset leaves
        // unchanged.
        assertTrue(written, written.contains(":07.999"));
    }

    @Test
    public void transformationsOfOtherSettingsDifferBeforeAndAfterKeying() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Prettify soft = new Prettify();
        soft.id = "a";
        soft.fi = 0.3f;
        Prettify strong = new Prettify();
        strong.id = "a";
        strong.fi = 0.9f;
        PrettifyBitmapTransformation keyed = new PrettifyBitmapTransformation(app, soft);
        // Both share the id "a" and differ only in fi (0.3 vs 0.9), so equality has to see fi.
        assertNotEquals(keyed, new PrettifyBitmapTransformation(app, strong));
        int hash = keyed.hashCode();
        // Writing the disk key must not change what equals and hashCode see. This keeps the object
        // usable as a memory-cache key both before and after keying.
        keyed.updateDiskCacheKey(MessageDigest.getInstance("SHA-256"));
        assertEquals(hash, keyed.hashCode());
        assertEquals(new PrettifyBitmapTransformation(app, soft), keyed);

        // SimpleBitmapTransformation compares through getIdentity, so two names give two unequal
        // transformations.
        assertNotEquals(new Named("soft"), new Named("strong"));
    }

    /**
     * Minimal subclass whose identity is its name, at version 0, with a transform that returns its
     * input unchanged.
     */
    private static class Named extends SimpleBitmapTransformation {
        private final String name;

        Named(String name) {
            // No context is passed, since only equality is exercised here.
            super(null);
            this.name = name;
        }

        @Override protected int getVersion() { return 0; }

        @Override protected String getIdentity() { return name; }

        @Override protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int w, int h) {
            return bitmap;
        }
    }

    @Test
    public void anAlbumOfThisYearShowsNoYear() throws Exception {
        // A fixed noon in the default time zone, used both as the album's time and as the current
        // time.
        long noon = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2024-06-15 12:00")
                .getTime();
        // Moves Robolectric's clock so DateUtils sees the album's year as the current year.
        SystemClock.setCurrentTimeMillis(noon);
        DateUtils.init(RuntimeEnvironment.getApplication());
        // The expected text is a month-and-day pattern with no year field, formatted in the
        // default locale.
        assertEquals(new SimpleDateFormat("M月d日", Locale.getDefault()).format(new Date(noon)),
                DateUtils.formatAlbumDate(noon, noon));
    }

    @Test
    public void uploadedSizeCountsGapsAsChunksDoAndAFailedReadGivesNull() throws Exception {
        // With a size of 100 and one gap from 10 to 20, 10 bytes are missing, so 100 − 10 = 90 are
        // uploaded.
        assertEquals(90, FileChunks.getUploadedSizeByGaps(100, new long[][]{{10, 20}}));
        // The gap from 50 to 150 runs past the end and counts only up to the size: 100 − (100 −
        // 50) = 50.
        assertEquals(50, FileChunks.getUploadedSizeByGaps(100, new long[][]{{50, 150}}));
        File folder = Files.createTempDirectory("chunks").toFile();
        Files.write(new File(folder, "photo.jpg").toPath(), new byte[100]);
        // The folder holds only photo.jpg, and reading this chunk must give null instead of
        // throwing.
        assertNull(FileChunks.readChunk(folder, new FileChunk(0, 10)));
    }
}
