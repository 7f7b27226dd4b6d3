/*
 * Checks the app's media reading against MediaStoreStub, filled by TestPhotos. It covers
 * MediaLoader's pages, the paged load in MediaInfosCache, MediaUtils inserting and resolving rows,
 * and BucketCache's bucket list. Each test installs the stub before adding photos. Where results
 * are delivered later, the waits idle the main looper.
 */
package com.ss.android.bling.utils;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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
        // d's row stays registered after its file is deleted, so the rows newest first are e, d,
        // c, b, a.
        TestPhotos.add(app, "Home", "d.jpg").delete();
        File e = TestPhotos.add(app, "Trip", "e.jpg");

        // Each page is cut from the rows before a row whose file is gone is dropped.
        assertEquals(Arrays.asList(e.getPath()), paths(MediaLoader.getMediaInfos(app, Bucket.ALL_IMG_ID, 2, 0)));
        // With pages of two, offset 0 takes e and d and drops d, offset 2 takes c and b, offset 4
        // takes a, and offset 6 gives null rather than an empty list.
        assertEquals(Arrays.asList(c.getPath(), b.getPath()), paths(MediaLoader.getMediaInfos(app, Bucket.ALL_IMG_ID, 2, 2)));
        assertEquals(Arrays.asList(a.getPath()), paths(MediaLoader.getMediaInfos(app, Bucket.ALL_IMG_ID, 2, 4)));
        assertNull(MediaLoader.getMediaInfos(app, Bucket.ALL_IMG_ID, 2, 6));
        // With no bucket and one row, the newest photo comes back; that is e, in Trip, which
        // yields Trip's id.
        String trip = MediaLoader.getMediaInfos(app, null, 1, 0).get(0).bucketId;
        // Trip's rows newest first are e, c, a, so skipping one and taking two leaves c, a.
        assertEquals(Arrays.asList(c.getPath(), a.getPath()), paths(MediaLoader.getMediaInfos(app, trip, 2, 1)));

        // The grid's load reads on past a page whose only file is gone.
        List<String> loaded = new ArrayList<>();
        boolean[] done = {false};
        // With pages of one, the load sees e, then an empty page for d, then c, b and a, and
        // completes only after a.
        MediaInfosCache.getInstance().fetchMediaInfos(app, Bucket.ALL_IMG_ID, 1, false)
                .doOnCompleted(() -> done[0] = true).subscribe(page -> loaded.addAll(paths(page)));
        TestPhotos.await("the whole load", 3000, () -> done[0]);
        assertEquals(Arrays.asList(e.getPath(), c.getPath(), b.getPath(), a.getPath()), loaded);
    }

    @Test
    public void savedAndPickedPhotosResolveToTheirMediaStoreRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreStub.install();
        File photo = TestPhotos.add(app, "Trip", "a.jpg");
        File saved = new File(photo.getParent(), "saved.jpg");
        File shared = new File(photo.getParent(), "shared.jpg");
        Files.copy(photo.toPath(), saved.toPath());
        Files.copy(photo.toPath(), shared.toPath());
        // One copy is registered against the original's path and the other against its MediaInfo.
        // merge and toBlocking wait for both, for at most 5 seconds.
        Observable.merge(MediaUtils.insertImageToLocalMedia(app, saved.getPath(), photo.getPath()),
                MediaUtils.insertImageToLocalMedia(app, shared.getPath(), MediaUtils.toMediaInfo(app, photo.getPath())))
                .timeout(5, TimeUnit.SECONDS).toBlocking().lastOrDefault(null);
        List<MediaInfo> rows = MediaLoader.getMediaInfos(app, Bucket.ALL_IMG_ID, 10, 0);
        // The original plus the two inserted copies.
        assertEquals(3, rows.size());

        String documents = "com.android.providers.media.documents";
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = documents;
        // Registers a documents provider for this authority, so DocumentsContract treats the built
        // Uri as a document Uri.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        // A picked image's document id is image: followed by its media store row id.
        Uri picked = DocumentsContract.buildDocumentUri(documents, "image:" + rows.get(1).id);
        assertEquals(rows.get(1).uri, MediaUtils.getMediaInfo(app, picked).uri);
    }

    @Test
    public void bucketCacheTotalsAllPhotosAndKeepsItsListUntilFlushed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreStub.install();
        List<Bucket> empty = fetchBuckets(app, false);
        // An empty store still lists the all-images bucket, with a count of 0.
        assertEquals(1, empty.size());
        assertEquals(Bucket.ALL_IMG_ID, empty.get(0).getId());
        assertEquals(0, empty.get(0).getImgCounts());

        TestPhotos.add(app, "Trip", "a.jpg");
        TestPhotos.add(app, "Home", "b.jpg");
        TestPhotos.add(app, "Home", "c.png");
        // With the cache marked valid, the old one-bucket list comes back even though three photos
        // were added.
        List<Bucket> cached = fetchBuckets(app, true);
        assertEquals(1, cached.size());
        List<Bucket> buckets = fetchBuckets(app, false);
        assertEquals(1, cached.size());
        // All three photos come first, then Home with two and Trip with one.
        assertEquals(Arrays.asList(3L, 2L, 1L), counts(buckets));
        assertEquals(Bucket.ALL_IMG_FOLDER, buckets.get(0).getName());
        // c.png in Home is the newest photo, so the all bucket shares Home's newest image.
        assertEquals(buckets.get(1).getNewestImgUri(), buckets.get(0).getNewestImgUri());
        BucketCache.getInstance().flush();
        BucketCache.getInstance().add(new MediaInfo());
    }

    @Test
    public void emptySectionsTieAndAListThatFitsHasNoScroll() {
        MediaSection empty = new MediaSection("/a");
        assertEquals(0, empty.compare(empty, new MediaSection("/b")));
        // With no adapter the list has nothing to scroll, so the proportion is 0.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        assertEquals(0f, RecyclerViewUtils.computeVerticalScrollProportion(list), 0f);
    }

    private static List<Bucket> fetchBuckets(Application app, boolean cacheValid) throws Exception {
        List<List<Bucket>> got = new ArrayList<>();
        // Only the first list emitted is returned.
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
