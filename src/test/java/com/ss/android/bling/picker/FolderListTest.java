/*
 * Fills the media store with three photos in two folders, opens the folder list from the home
 * screen and checks its rows. It then taps a folder and follows the captured intent into that
 * folder's photo grid. Each activity is built by hand from the intent the previous screen started,
 * and TestPhotos.await polls until the asynchronous loads have bound the rows.
 */
package com.ss.android.bling.picker;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.picker.bean.Bucket;
import com.ss.android.bling.stub.MediaStoreStub;
import com.ss.android.bling.stub.StubServer;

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
 * The folder list: "all photos" with the total first, then each folder newest first with its
 * count; a tap opens that folder's grid, cancel goes home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderListTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void foldersShowTheirCountsAndATapOpensThatFoldersGrid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreStub.install();
        TestPhotos.add(app, "Home", "cat.jpg");
        File sea = TestPhotos.add(app, "Trip", "sea.jpg");
        TestPhotos.add(app, "Trip", "hill.jpg");

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // newInstance starts the folder list from home. The test takes that intent from home's
        // shadow and builds the activity itself.
        FolderActivity.newInstance(home, "home");
        FolderActivity folders = Robolectric.buildActivity(FolderActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView rows = folders.findViewById(R.id.recycler_view);
        // Waits until row 2 has a view holder, so all three rows are bound before assertRow reads
        // them. An unbound row would give a null holder.
        TestPhotos.await("the folders", 3000, () -> rows.getAdapter() != null
                && rows.findViewHolderForAdapterPosition(2) != null);
        assertEquals(3, rows.getAdapter().getItemCount());
        // All photos comes first with 3, then Trip, whose photos were added last, with 2, then
        // Home with 1.
        assertRow(rows, 0, Bucket.ALL_IMG_FOLDER, "3");
        assertRow(rows, 1, "Trip", "2");
        assertRow(rows, 2, "Home", "1");

        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent grid = shadowOf(folders).getNextStartedActivity();
        assertEquals(PickImgActivity.class.getName(), grid.getComponent().getClassName());
        // The bucket id passed on is the hash of the folder's lower-cased path, as a string. The
        // list also finishes itself after the tap.
        assertEquals(String.valueOf(sea.getParent().toLowerCase().hashCode()), grid.getStringExtra("bucket_id"));
        assertEquals("home", grid.getStringExtra("from"));
        assertTrue(folders.isFinishing());
        PickImgActivity tripGrid = Robolectric.buildActivity(PickImgActivity.class, grid).setup().get();
        RecyclerView photos = tripGrid.findViewById(R.id.recycler_view);
        // The Trip grid loads on its own, so the test waits until it holds both Trip photos.
        TestPhotos.await("the folder's grid", 3000, () -> photos.getAdapter().getItemCount() == 2);
        assertEquals("Trip", ((TextView) tripGrid.findViewById(R.id.title)).getText().toString());

        // Cancel on the folder list starts the home screen.
        folders.findViewById(R.id.cancel_action).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(folders).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertRow(RecyclerView rows, int position, String name, String count) {
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(position);
        assertEquals(name, ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        assertEquals(count, ((TextView) row.itemView.findViewById(R.id.count)).getText().toString());
    }
}
