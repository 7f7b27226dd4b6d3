/*
 * Opens the editor on an 800x600 photo and watches ShadowGPUImage.RENDERED, the filters recorded
 * for each GPU render, while the beauty panel is used. Level 3 is rendered at intensity 0.6 and
 * level 5 at 1.0, which is the level divided by 5. Confirming renders the chain a third time for
 * the main photo. The panel is then reopened, and its private beautySubscriber is read by
 * reflection to show that onDestroy cancels a render still running without changing the preview.
 * assertAutoBeauty checks each render's six-filter chain and its strength settings.
 */
package com.ss.android.bling.editor;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ss.android.bling.R;
import com.ss.android.bling.editor.action.BeautyAction;
import com.ss.android.bling.editor.filters.GPUImageBCMapFilter;
import com.ss.android.bling.editor.filters.GPUImageBlendChainAFilter;
import com.ss.android.bling.editor.filters.GPUImageDesaturationFilter;
import com.ss.android.bling.editor.filters.GPUImageGaussianBlurVHFilter;
import com.ss.android.bling.editor.filters.GPUImageInvertFilter;
import com.ss.android.bling.editor.filters.GPUImageMultiInputFilter;
import com.ss.android.bling.editor.plugins.BeautyPlugin;
import com.ss.android.bling.stub.ShadowGPUImage;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import rx.Subscriber;

import static com.ss.android.bling.editor.EditorSteps.await;
import static com.ss.android.bling.editor.EditorSteps.openTool;
import static com.ss.android.bling.editor.EditorSteps.settle;
import static com.ss.android.bling.editor.EditorSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Beauty on a photo without faces: the default level 3 and then level 5 each render the auto-beauty
 * chain at the level's strength, released after the render; confirm keeps level 5.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorBeautyTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void levelsRenderTheBeautyChainAndConfirmKeepsTheLevel() throws Exception {
        EditorActivity editor = EditorSteps.openEditor(800, 600);
        Bitmap photo = shown(editor);
        // Cleared before the panel opens, so index 0 is the panel's first render and later indexes
        // count only beauty renders.
        ShadowGPUImage.RENDERED.clear();
        View beauty = openTool(editor, R.id.beauty_layout, R.id.beauty_plugin);
        ImageView panelPhoto = beauty.findViewById(R.id.editor_preview);

        // The preview must have been swapped as well as rendered; the != compares bitmap identity,
        // not pixels.
        await(() -> ShadowGPUImage.RENDERED.size() == 1 && shown(panelPhoto) != photo);
        assertAutoBeauty(ShadowGPUImage.RENDERED.get(0), 0.6f, photo);
        // Kept so the level 5 render can be detected by the preview changing to a different bitmap
        // object.
        Bitmap level3 = shown(panelPhoto);
        assertNotSame(photo, level3);

        beauty.findViewById(R.id.beauty_level_5).performClick();
        await(() -> ShadowGPUImage.RENDERED.size() == 2 && shown(panelPhoto) != level3);
        assertAutoBeauty(ShadowGPUImage.RENDERED.get(1), 1.0f, photo);

        beauty.findViewById(R.id.confirm_btn).performClick();
        settle(400);
        assertEquals(View.GONE, beauty.getVisibility());
        assertEquals(5, ((BeautyAction) editor.currentActionsGroup.getAction(BeautyAction.class)).beautyLevel);
        // Confirm renders the chain again at the kept level, so the third entry also has intensity
        // 1.0.
        assertAutoBeauty(ShadowGPUImage.RENDERED.get(2), 1.0f, photo);
        // The edited photo keeps the original width but is a new bitmap object.
        assertEquals(photo.getWidth(), shown(editor).getWidth());
        assertNotSame(photo, shown(editor));

        // Destroyed while a level renders, the panel drops that render.
        openTool(editor, R.id.beauty_layout, R.id.beauty_plugin);
        BeautyPlugin plugin = ReflectionHelpers.getField(editor, "beautyPlugin");
        Subscriber<?> opening = ReflectionHelpers.getField(plugin, "beautySubscriber");
        // Waits for the opening render to finish, so the subscriber read after onSelect is
        // certainly the new level's render and not the earlier one.
        await(opening::isUnsubscribed);
        Bitmap shownBefore = shown(panelPhoto);
        plugin.onSelect(3);
        Subscriber<?> level3Render = ReflectionHelpers.getField(plugin, "beautySubscriber");
        plugin.onDestroy();
        await(level3Render::isUnsubscribed);
        // The preview still holds the very same bitmap, so the cancelled level 3 render never
        // reached it.
        assertSame(shownBefore, shown(panelPhoto));
    }

    /**
     * Fails with a ClassCastException if the render was not a filter group, and with an index
     * error if the chain has fewer than six filters.
     */
    private static void assertAutoBeauty(GPUImageFilter rendered, float intensity, Bitmap photo) {
        List<GPUImageFilter> chain = ((GPUImageFilterGroup) rendered).getFilters();
        List<Class<?>> expected = Arrays.asList(GPUImageDesaturationFilter.class, GPUImageInvertFilter.class,
                GPUImageGaussianBlurVHFilter.class, GPUImageGaussianBlurVHFilter.class,
                GPUImageBlendChainAFilter.class, GPUImageBCMapFilter.class);
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i), chain.get(i).getClass());
        }
        // The blend mixes the photo itself in at the level's strength.
        GPUImageBlendChainAFilter blend = (GPUImageBlendChainAFilter) chain.get(4);
        assertEquals(intensity, (float) ReflectionHelpers.getField(blend, "mixturePercent"), 1e-6f);
        assertSame(photo, blend.getBitmap());
        // The contrast is the intensity scaled by 15 and truncated: 15 × 0.6 gives 9 at level 3,
        // and 15 × 1.0 gives 15 at level 5.
        assertEquals((int) (15 * intensity), (int) ReflectionHelpers.getField(chain.get(5), "mContrast"));
        // Released after the render: the contrast map is freed.
        Bitmap[] maps = ReflectionHelpers.getField(chain.get(5), "textureBitmaps");
        // Only the first texture slot is checked.
        assertNull(maps[0]);
    }
}
