/*
 * Builds a media store of three photos, deletes one file, and opens the all-photos grid from the
 * home screen's effects entry. It checks the grid's layout and its first cell's image. It then
 * taps each cell through tapAndGetPicked, which waits for the effects screen's intent and returns
 * the MediaInfo it carries, and ends with cancel.
 */
package com.ss.android.bling.picker;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.bling.BlingActivity;
import com.ss.android.bling.picker.bean.Bucket;
import com.ss.android.bling.stub.MediaStoreStub;
import com.ss.android.bling.stub.StubServer;
import com.ss.android.bling.utils.MediaInfo;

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
 * The photo grid of all photos: newest first in three columns, each cell showing its photo, a
 * photo whose file is gone left out; a tap opens the effects screen on that photo, cancel opens
 * the folder list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoGridTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void gridListsNewestFirstAndATapOpensTheEffectsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreStub.install();
        File oldest = TestPhotos.add(app, "Trip", "sea.jpg");
        // gone.jpg is deleted from disk after being added, so the grid is expected to show two
        // photos, not three.
        File gone = TestPhotos.add(app, "Trip", "gone.jpg");
        File newest = TestPhotos.add(app, "Home", "cat.jpg");
        gone.delete();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.home_effects).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        PickImgActivity grid = Robolectric.buildActivity(PickImgActivity.class, open).setup().get();
        RecyclerView photos = grid.findViewById(R.id.recycler_view);
        // Waits for both the count of two and a bound holder at position 1, since the later taps
        // need both cells laid out.
        TestPhotos.await("the grid", 3000, () -> photos.getAdapter().getItemCount() == 2
                && photos.findViewHolderForAdapterPosition(1) != null);
        assertEquals(3, ((GridLayoutManager) photos.getLayoutManager()).getSpanCount());
        assertEquals(Bucket.ALL_IMG_FOLDER, ((TextView) grid.findViewById(R.id.title)).getText().toString());
        ImageView cell = photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image);
        // The cell's bitmap arrives after the row is bound, so the test waits up to 5 s for a
        // BitmapDrawable.
        TestPhotos.await("the cell's photo", 5000, () -> cell.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // Each channel of the centre pixel must lie within 8 of 0x33, 0x66 and 0xcc, which leaves
        // room for JPEG and scaling error. On failure the message is the pixel in hex.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 0x33) < 8
                && Math.abs(Color.green(pixel) - 0x66) < 8 && Math.abs(Color.blue(pixel) - 0xcc) < 8);

        // Position 0 is cat.jpg, added last, and position 1 is sea.jpg, added first, so the grid
        // is newest first.
        assertEquals(newest.getPath(), tapAndGetPicked(grid, photos, 0).getPath());
        assertEquals(oldest.getPath(), tapAndGetPicked(grid, photos, 1).getPath());

        // Cancel starts the folder list, passing on the "home" origin, and finishes the grid.
        grid.findViewById(R.id.cancel_action).performClick();
        Intent folders = shadowOf(grid).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), folders.getComponent().getClassName());
        assertEquals("home", folders.getStringExtra("from"));
        assertTrue(grid.isFinishing());
    }

    private static MediaInfo tapAndGetPicked(PickImgActivity grid, RecyclerView photos, int position)
            throws Exception {
        photos.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent[] started = new Intent[1];
        // The effects screen is started after the tap is handled, so the test polls up to 3 s for
        // the intent. It must target BlingActivity and carry the picked photo under
        // "image_media_info".
        TestPhotos.await("the effects screen", 3000,
                () -> (started[0] = shadowOf(grid).getNextStartedActivity()) != null);
        assertEquals(BlingActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("home", started[0].getStringExtra("from"));
        return started[0].getParcelableExtra("image_media_info");
    }
}
