/*
 * Drives the effects screen against the stub server in one test, each step building on the state
 * the previous one left. First a GIF is rejected. Then a generated 800x600 JPEG is opened, and the
 * test checks its preview, the upload count, the tabs and which one is selected, the template rows
 * per tab, the grid toggle, and how a row behaves when bound again. BlingFlow supplies the photo,
 * opens the screen and reads tabs and rows off the view tree, so the order of clicks and settles
 * here is what the assertions rely on.
 */
package com.ss.android.bling.bling;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ss.android.bling.bling.BlingFlow.bitmap;
import static com.ss.android.bling.bling.BlingFlow.preview;
import static com.ss.android.bling.bling.BlingFlow.settle;
import static com.ss.android.bling.bling.BlingFlow.shownTemplates;
import static com.ss.android.bling.bling.BlingFlow.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening the effects screen on a photo: only JPEG/PNG are taken; the photo shows, its upload is
 * answered with sections that become tabs (the server's default selected) and each tab lists its
 * templates; "more" opens them as a grid and "down" closes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlingCategoriesTest {
    /**
     * Started once for the class, so its hit counts cover every request made by this class's test.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.startForApp();
    }

    @Test
    public void theServersSectionsBecomeTabsListingTheirTemplates() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File gif = new File(app.getFilesDir(), "anim.gif");
        // A file with a .gif name and a GIF header; it only has to be rejected, so its content
        // need not be a valid image.
        Files.write(gif.toPath(), "GIF89a-not-a-photo".getBytes());
        // The rejected case is driven by hand instead of through BlingFlow.open, which would wait
        // for tabs that never appear.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        BlingActivity.newInstance(home, BlingFlow.mediaInfo(home, gif), "album", null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Only create() runs, because the activity is expected to show the toast and finish during
        // creation.
        BlingActivity rejected = Robolectric.buildActivity(BlingActivity.class, intent).create().get();
        assertEquals("文件格式不支持", ShadowToast.getTextOfLatestToast());
        assertTrue(rejected.isFinishing());

        // BlingFlow.open returns only once tabs and a preview drawable both exist.
        BlingActivity bling = BlingFlow.open(BlingFlow.writePhoto(app, 800, 600));

        // The preview bitmap keeps the photo's own 800 px width.
        assertEquals(800, bitmap(preview(bling)).getWidth());
        // The rejected GIF added no hit, so only the JPEG's upload is counted.
        assertEquals(1, server.hits("/media"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("热门", "人像", "艺术"), names(BlingFlow.tabs(bling)));
        // The tab the server names as default is the one selected on opening.
        assertTrue(tab(bling, "热门").isSelected());
        assertEquals(Arrays.asList("心动", "油画"), shownTemplates(bling));

        tab(bling, "人像").performClick();
        // Lets the tab click's list update run before the rows are read.
        settle(300);
        assertTrue(tab(bling, "人像").isSelected());
        assertFalse(tab(bling, "热门").isSelected());
        assertEquals(Arrays.asList("心动", "相框"), shownTemplates(bling));

        View more = bling.findViewById(R.id.more);
        View down = bling.findViewById(R.id.down);
        // more turns the list into a grid and swaps which of the two buttons is visible; down
        // reverses both.
        more.performClick();
        settle(500);
        RecyclerView list = bling.findViewById(R.id.details);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(View.VISIBLE, down.getVisibility());
        assertEquals(View.GONE, more.getVisibility());
        // The grid shows the same templates the row list showed for the selected tab.
        assertEquals(Arrays.asList("心动", "相框"), shownTemplates(bling));

        down.performClick();
        settle(500);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(View.GONE, down.getVisibility());
        assertEquals(View.VISIBLE, more.getVisibility());

        // A row bound again to a template without a preview no longer shows the former one.
        View row = list.getChildAt(list.getChildCount() - 1);
        ImageView icon = row.findViewById(R.id.icon);
        // Waits for the row's preview to load, since otherwise the null check below would pass
        // without proving anything.
        TestPhotos.await("the row's preview", 5000, () -> icon.getDrawable() != null);
        ((BlingAdapter.EditorViewHolder) list.getChildViewHolder(row)).bind(new NTemplateResponse.Template(), 1);
        assertNull(icon.getDrawable());
    }

    /**
     * Tab labels as strings, in strip order, for comparing with a plain list.
     */
    private static List<String> names(List<TextView> tabs) {
        List<String> names = new ArrayList<>();
        for (TextView tab : tabs) {
            names.add(tab.getText().toString());
        }
        return names;
    }
}
