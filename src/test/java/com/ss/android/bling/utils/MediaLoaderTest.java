package com.ss.android.bling.utils;

import android.app.Application;

import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.picker.bean.Bucket;
import com.ss.android.bling.stub.MediaStoreStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaLoaderTest {

    @Test
    public void pagesGoNewestFirstAndStayInsideTheBucket() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreStub.install();
        File a = TestPhotos.add(app, "Trip", "a.jpg");
        File b = TestPhotos.add(app, "Home", "b.png");
        File c = TestPhotos.add(app, "Trip", "c.jpg");
        TestPhotos.add(app, "Home", "d.jpg").delete();
        File e = TestPhotos.add(app, "Trip", "e.jpg");

        // Each page is cut from the rows before a row whose file is gone is dropped.
        assertEquals(Arrays.asList(e.getPath()), paths(MediaLoader.getMediaInfos(app, Bucket.ALL_IMG_ID, 2, 0)));
        assertEquals(Arrays.asList(c.getPath(), b.getPath()), paths(MediaLoader.getMediaInfos(app, Bucket.ALL_IMG_ID, 2, 2)));
        assertEquals(Arrays.asList(a.getPath()), paths(MediaLoader.getMediaInfos(app, Bucket.ALL_IMG_ID, 2, 4)));
        assertEquals(0, MediaLoader.getMediaInfos(app, Bucket.ALL_IMG_ID, 2, 6).size());
        String trip = MediaLoader.getMediaInfos(app, null, 1, 0).get(0).bucketId;
        assertEquals(Arrays.asList(c.getPath(), a.getPath()), paths(MediaLoader.getMediaInfos(app, trip, 2, 1)));
    }

    @Test
    public void bucketCacheTotalsAllPhotosAndKeepsItsListUntilFlushed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreStub.install();
        List<Bucket> empty = fetchBuckets(app, false);
        assertEquals(1, empty.size());
        assertEquals(Bucket.ALL_IMG_ID, empty.get(0).getId());
        assertEquals(0, empty.get(0).getImgCounts());

        TestPhotos.add(app, "Trip", "a.jpg");
        TestPhotos.add(app, "Home", "b.jpg");
        TestPhotos.add(app, "Home", "c.png");
        assertEquals(1, fetchBuckets(app, true).size());
        List<Bucket> buckets = fetchBuckets(app, false);
        assertEquals(Arrays.asList(3L, 2L, 1L), counts(buckets));
        assertEquals(Bucket.ALL_IMG_FOLDER, buckets.get(0).getName());
        assertEquals(buckets.get(1).getNewestImgUri(), buckets.get(0).getNewestImgUri());
    }

    private static List<Bucket> fetchBuckets(Application app, boolean cacheValid) throws Exception {
        List<List<Bucket>> got = new ArrayList<>();
        BucketCache.getInstance().fetchData(app, cacheValid).subscribe(got::add);
        TestPhotos.await("the buckets", 3000, () -> !got.isEmpty());
        return got.get(0);
    }

    private static List<String> paths(List<MediaInfo> infos) {
        List<String> paths = new ArrayList<>();
        for (MediaInfo info : infos) {
            paths.add(info.getPath());
        }
        return paths;
    }

    private static List<Long> counts(List<Bucket> buckets) {
        List<Long> counts = new ArrayList<>();
        for (Bucket bucket : buckets) {
            counts.add(bucket.getImgCounts());
        }
        return counts;
    }
}
