package com.ss.android.bling.editor;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.ss.android.bling.R;
import com.ss.android.bling.editor.action.CropAction;
import com.ss.android.bling.editor.filters.GPUImageBlendChainAFilter;
import com.ss.android.bling.stub.ShadowGPUImage;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import static com.ss.android.bling.editor.EditorSteps.drag;
import static com.ss.android.bling.editor.EditorSteps.isBlue;
import static com.ss.android.bling.editor.EditorSteps.isRed;
import static com.ss.android.bling.editor.EditorSteps.openTool;
import static com.ss.android.bling.editor.EditorSteps.settle;
import static com.ss.android.bling.editor.EditorSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Crop and rotate: the wheel, a ratio and the quarter turn, confirmed on an 800x600 photo whose
 * left half is red, with the beauty confirmed before re-applied; then a cancelled crop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorCropTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void ratioAndQuarterTurnCropThePhotoAndCancelLeavesIt() throws Exception {
        EditorActivity editor = EditorSteps.openEditor(800, 600);
        // Beauty is confirmed first, so the crop's confirm has to render it again.
        openTool(editor, R.id.beauty_layout, R.id.beauty_plugin).findViewById(R.id.confirm_btn).performClick();
        settle(400);

        View crop = openTool(editor, R.id.crop_layout, R.id.crop_plugin);
        TextView angle = crop.findViewById(R.id.text_view_rotate);
        // A drag of 50 px to the left on the wheel turns the photo by 5 degrees.
        drag(crop.findViewById(R.id.wheel_bar), 100, 10, 50, 10);
        // That works out to 10 px of drag per degree.
        assertEquals("5.0°", angle.getText().toString());
        // 3:4 puts the photo upright under a 450x600 frame; the button turns both a quarter.
        crop.findViewById(R.id.tv_ratio_34).performClick();
        // Picking a ratio sets the wheel back to 0 degrees.
        assertEquals("0.0°", angle.getText().toString());
        crop.findViewById(R.id.rotate_btn).performClick();
        assertEquals("90.0°", angle.getText().toString());
        // Cleared so that the last render is the one the crop's confirm made.
        ShadowGPUImage.RENDERED.clear();
        crop.findViewById(R.id.confirm_btn).performClick();
        settle(400);

        Bitmap cropped = shown(editor);
        // The 450x600 frame, turned a quarter, gives 600x450.
        assertEquals(600, cropped.getWidth());
        assertEquals(450, cropped.getHeight());
        // Turned clockwise: the red left half is now on top.
        assertTrue(isRed(cropped.getPixel(300, 50)));
        assertTrue(isBlue(cropped.getPixel(300, 400)));
        assertEquals(90f, ((CropAction) editor.currentActionsGroup.getAction(CropAction.class)).angle, 0.01f);
        // The beauty level was rendered again, on the cropped picture.
        GPUImageFilterGroup chain = (GPUImageFilterGroup) ShadowGPUImage.RENDERED.get(ShadowGPUImage.RENDERED.size() - 1);
        Bitmap beautyInput = ((GPUImageBlendChainAFilter) chain.getFilters().get(4)).getBitmap();
        assertEquals(600, beautyInput.getWidth());
        assertEquals(450, beautyInput.getHeight());

        // A turn that is cancelled changes nothing.
        crop = openTool(editor, R.id.crop_layout, R.id.crop_plugin);
        // A 100 px drag to the right turns the photo before the cancel.
        drag(crop.findViewById(R.id.wheel_bar), 100, 10, 0, 10);
        crop.findViewById(R.id.cancel_btn).performClick();
        settle(400);
        assertEquals(View.GONE, crop.getVisibility());
        // The same bitmap object: cancelling rendered nothing new.
        assertSame(cropped, shown(editor));
        assertEquals(90f, ((CropAction) editor.currentActionsGroup.getAction(CropAction.class)).angle, 0.01f);
    }
}
