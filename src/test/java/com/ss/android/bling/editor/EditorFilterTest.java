/*
 * Opens the filter panel on an 800x600 photo and checks the adapter's 31 items, with "none" first,
 * along with a label and a loaded thumbnail. A tap, a left swipe on the preview and then confirm
 * must each add a GPUImageLookupFixFilter render to ShadowGPUImage.RENDERED. Bar items are found
 * by view tag, which here equals the adapter position: tag 3 gives "luscious", and the swipe then
 * reaches index 4. The last part uses reflection to reach PrettifyPresenter's effectThumbs cache
 * and setThumbnail, which stores its running Subscription as the view's tag, to show that
 * rebinding a view cancels that render.
 */
package com.ss.android.bling.editor;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.bling.R;
import com.ss.android.bling.editor.action.PrettifyAction;
import com.ss.android.bling.editor.filters.GPUImageLookupFixFilter;
import com.ss.android.bling.editor.plugins.FilterAdapter;
import com.ss.android.bling.editor.plugins.PrettifyPresenter;
import com.ss.android.bling.stub.ShadowGPUImage;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import rx.Subscription;

import static com.ss.android.bling.editor.EditorSteps.await;
import static com.ss.android.bling.editor.EditorSteps.drag;
import static com.ss.android.bling.editor.EditorSteps.openTool;
import static com.ss.android.bling.editor.EditorSteps.settle;
import static com.ss.android.bling.editor.EditorSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Filters for a photo without faces: the list (none, then scenery, food and selfie filters) with
 * names and thumbnails; a tap renders that filter's lookup table; a swipe moves to the next one;
 * confirm keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorFilterTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void tapAndSwipeApplyFiltersAndConfirmKeepsOne() throws Exception {
        EditorActivity editor = EditorSteps.openEditor(800, 600);
        Bitmap photo = shown(editor);
        View panel = openTool(editor, R.id.filter_layout, R.id.prettify_plugin);
        RecyclerView bar = panel.findViewById(R.id.filter_bar);
        FilterAdapter filters = (FilterAdapter) bar.getAdapter();
        ImageView panelPhoto = panel.findViewById(R.id.editor_preview);
        assertEquals(31, filters.getItemCount());
        assertEquals("none", filters.getItem(0));
        assertEquals("delicious", filters.getItem(1));
        assertEquals("美味", ((TextView) bar.findViewWithTag(1).findViewById(R.id.thumb_text)).getText().toString());
        // Waits until the item with tag 2 has its thumbnail; the later rebinding check relies on a
        // kept thumbnail for index 2.
        await(() -> ((ImageView) bar.findViewWithTag(2).findViewById(R.id.thumb)).getDrawable() != null);

        // Cleared so the tap's render is index 0, the swipe's 1 and the confirm's 2.
        ShadowGPUImage.RENDERED.clear();
        bar.findViewWithTag(3).performClick();
        assertEquals("luscious", filters.getSelectedFilterId());
        assertLookupRendered(0);
        assertNotSame(photo, shown(panelPhoto));
        settle(500);

        // A swipe to the left on the photo moves to the next filter.
        drag(panelPhoto, 250, 100, 100, 100);
        settle(500);
        assertEquals(4, filters.getSelectedIndex());
        assertLookupRendered(1);

        panel.findViewById(R.id.confirm_btn).performClick();
        settle(500);
        assertEquals(View.GONE, panel.getVisibility());
        // The confirmed action keeps the swiped-to index, not the tapped one.
        assertEquals(4, ((PrettifyAction) editor.currentActionsGroup.getAction(PrettifyAction.class)).filterIndex);
        assertLookupRendered(2);
        assertNotSame(photo, shown(editor));

        // A thumbnail view rebound to a filter whose thumbnail is kept drops its render still running.
        PrettifyPresenter thumbs = ReflectionHelpers.getField(ReflectionHelpers.getField(editor, "prettifyPlugin"),
                "prettifyPresenter");
        Map<Integer, Bitmap> kept = ReflectionHelpers.getField(thumbs, "effectThumbs");
        ImageView thumb = new ImageView(editor);
        // Index 30 is the last of the 31 items; the thumbnail render it starts is left on the view
        // as its tag.
        thumbs.setThumbnail(thumb, 30);
        Subscription render = (Subscription) thumb.getTag();
        thumbs.setThumbnail(thumb, 2);
        await(render::isUnsubscribed);
        // The view shows the very bitmap held in effectThumbs for index 2, not the cancelled
        // render for index 30.
        assertSame(kept.get(2), shown(thumb));
    }

    /** The n-th render used a lookup filter at strength 0.85, whose table was freed after it. */
    private static void assertLookupRendered(int n) {
        // Checked first so that a missing render fails as an assertion rather than an index error
        // from get(n).
        assertTrue(ShadowGPUImage.RENDERED.size() > n);
        GPUImageFilter filter = ShadowGPUImage.RENDERED.get(n);
        assertEquals(GPUImageLookupFixFilter.class, filter.getClass());
        assertEquals(0.85f, (float) ReflectionHelpers.getField(filter, "intensity"), 1e-6f);
        assertNull(((GPUImageLookupFixFilter) filter).getBitmap());
    }
}
