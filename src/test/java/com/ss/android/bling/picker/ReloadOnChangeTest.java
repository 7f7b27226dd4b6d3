/*
 * Opens the all-photos grid and the folder list side by side, adds a photo to the media store, and
 * waits for both to reload without being rebuilt. It then opens a folder list while a different
 * provider answers the media store authority. After that it puts the original provider back, adds
 * another photo, and expects that list to recover.
 */
package com.ss.android.bling.picker;

import android.app.Application;
import android.content.ContentProvider;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.stub.MediaStoreStub;
import com.ss.android.bling.stub.StubServer;
import com.ss.android.bling.utils.BucketCache;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * A photo added to the media store while the grid and the folder list are open shows up in both.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReloadOnChangeTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void aNewPhotoRefreshesTheOpenGridAndFolderList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreStub.install();
        TestPhotos.add(app, "Trip", "sea.jpg");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.home_effects).performClick();
        PickImgActivity grid = Robolectric.buildActivity(PickImgActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        FolderActivity.newInstance(home, "home");
        FolderActivity folders = Robolectric.buildActivity(FolderActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView photos = grid.findViewById(R.id.recycler_view);
        RecyclerView rows = folders.findViewById(R.id.recycler_view);
        // On the first load the grid holds one photo and the list two rows, all photos plus Trip.
        TestPhotos.await("the first load", 3000, () -> photos.getAdapter().getItemCount() == 1
                && rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);

        TestPhotos.add(app, "Home", "cat.jpg");
        // After cat.jpg arrives in Home, the grid shows 2, the list shows 3 rows, and the
        // all-photos row reads "2". allPhotosCount gives null while that row is unbound, so the
        // check just keeps polling.
        TestPhotos.await("the reload", 6000, () -> photos.getAdapter().getItemCount() == 2
                && rows.getAdapter().getItemCount() == 3 && "2".equals(allPhotosCount(rows)));

        // A folder list whose first load failed shows the folders once a photo comes in.
        ContentProvider store = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The current provider is saved first so it can be put back. The new Provider registered
        // under the media store authority then answers the next folder load.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreStub.Provider());
        // Flushing BucketCache keeps the new folder list from reusing the folders loaded above, so
        // its load goes to the swapped provider.
        BucketCache.getInstance().flush();
        FolderActivity.newInstance(home, "home");
        FolderActivity failed = Robolectric.buildActivity(FolderActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Waits for the toast the folder list shows when its load fails.
        TestPhotos.await("the failed load", 3000, () -> "获取文件夹失败".equals(ShadowToast.getTextOfLatestToast()));
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        TestPhotos.add(app, "Pets", "dog.jpg");
        RecyclerView again = failed.findViewById(R.id.recycler_view);
        // With the original provider back and dog.jpg added in Pets, the failed list must reach
        // four rows: all photos, Trip, Home and Pets.
        TestPhotos.await("the folders after the failure", 6000, () -> again.getAdapter() != null
                && again.getAdapter().getItemCount() == 4);
    }

    private static String allPhotosCount(RecyclerView rows) {
        RecyclerView.ViewHolder all = rows.findViewHolderForAdapterPosition(0);
        return all == null ? null : ((TextView) all.itemView.findViewById(R.id.count)).getText().toString();
    }
}
