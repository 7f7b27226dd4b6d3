package com.ss.android.bling.editor;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.ss.android.bling.editor.action.BeautyAction;
import com.ss.android.bling.editor.action.CropAction;
import com.ss.android.bling.editor.action.EditorAction;
import com.ss.android.bling.editor.action.EditorActionsGroup;
import com.ss.android.bling.editor.action.PrettifyAction;
import com.ss.android.bling.editor.filters.GPUImageEnlargeEyesAndFacialLiftFilter;
import com.ss.android.bling.editor.filters.GPUImageEnlargeEyesFilter;
import com.ss.android.bling.editor.filters.GPUImageFacialLiftFilter;
import com.ss.android.bling.editor.stickers.StickersPresenter;
import com.ss.android.bling.editor.util.CropUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.FloatBuffer;
import java.util.EmptyStackException;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import lorriren.xeditor.filter.CDFLibrary;

import static com.ss.android.bling.editor.EditorSteps.isBlue;
import static com.ss.android.bling.editor.EditorSteps.isRed;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules the editor's jobs rest on: CropUtils.cropImage, the sticker's face crop and the face
 * filters' set-up, the undo/redo stack's edges and the luminance bounds. Runs without the app's App.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRulesTest {

    @Test
    public void cropImageTurnsThenCutsInBitmapPixels() throws Exception {
        // The left half (x < 50) is red and the right half is blue.
        Bitmap photo = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int x = 50; x < 100; x++) {
            for (int y = 0; y < 50; y++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        // Turned clockwise into 50x100 (red on top), shown at half size: the frame (5,10)-(20,30)
        // is (10,20)-(40,60) in the turned bitmap.
        Bitmap cut = CropUtils.cropImage(photo, crop(90, 0.5, 0, 0, 25, 50, 5, 10, 20, 30), false);
        assertArrayEquals(new int[]{30, 40}, new int[]{cut.getWidth(), cut.getHeight()});
        // (15,5) in the cut is (25,25) in the turned bitmap, in the red top half; (15,35) is
        // (25,55), in the blue bottom half.
        assertTrue(isRed(cut.getPixel(15, 5)));
        assertTrue(isBlue(cut.getPixel(15, 35)));
        // Without the recycle flag, the input stays usable.
        assertFalse(photo.isRecycled());

        // A frame reaching past the picture is clipped to it; one wholly outside leaves it uncut;
        // without rects the picture comes back as it is.
        cut = CropUtils.cropImage(photo, crop(0, 1, 0, 0, 100, 50, 80, 30, 130, 80), false);
        // The frame (80,30)-(130,80) is clipped to (80,30)-(100,50), which is 20x20.
        assertArrayEquals(new int[]{20, 20}, new int[]{cut.getWidth(), cut.getHeight()});
        // The frame lies wholly to the right of the 100 px wide picture, so the same instance
        // comes back.
        assertSame(photo, CropUtils.cropImage(photo, crop(0, 1, 0, 0, 100, 50, 200, 0, 250, 50), false));
        assertSame(photo, CropUtils.cropImage(photo, new CropAction(), false));

        // When asked, the input is freed once the turn, or without one the cut, has made a new bitmap.
        Bitmap copy = photo.copy(Bitmap.Config.ARGB_8888, false);
        CropUtils.cropImage(photo, crop(90, 1, 0, 0, 50, 100, 0, 0, 50, 50), true);
        assertTrue(photo.isRecycled());
        CropUtils.cropImage(copy, crop(0, 1, 0, 0, 100, 50, 0, 0, 50, 50), true);
        assertTrue(copy.isRecycled());
    }

    @Test
    public void theFaceCropFillsItsFrameAndFiltersMadeFromShadersDraw() {
        // A wide photo with a large face, cut to a square frame around it: shrunk no further
        // than the frame, so no empty band is left.
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // Called by name and parameter types through reflection, so renaming or retyping
        // centerFaceCrop breaks this test.
        Bitmap cut = ReflectionHelpers.callStaticMethod(StickersPresenter.class, "centerFaceCrop",
                ClassParameter.from(RectF.class, new RectF(0, 0, 100, 100)), ClassParameter.from(Bitmap.class, photo),
                ClassParameter.from(float[].class, new float[]{100, 50, 200, 100}));
        // Red in both corners means the cut reaches every edge of the 100x100 frame.
        assertTrue(isRed(cut.getPixel(0, 0)) && isRed(cut.getPixel(99, 99)));

        // Built from the shader sources alone, the face filters have no control points to upload.
        for (GPUImageFilter filter : new GPUImageFilter[]{
                new GPUImageEnlargeEyesFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                        GPUImageEnlargeEyesFilter.COLOR_ENLARGEEYES_FRAGMENT_SHADER),
                new GPUImageEnlargeEyesAndFacialLiftFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                        GPUImageEnlargeEyesAndFacialLiftFilter.COLOR_ENLARGEEYES_FACIALLIFT_FRAGMENT_SHADER),
                new GPUImageFacialLiftFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                        GPUImageFacialLiftFilter.COLOR_FACIALLIFT_FRAGMENT_SHADER)}) {
            filter.init();
            // Eight floats hold four (x, y) vertices. Texture 0 and empty buffers must still draw
            // without throwing.
            filter.onDraw(0, FloatBuffer.allocate(8), FloatBuffer.allocate(8));
        }
    }

    @Test
    public void aNewActionDropsRedoAndAnEmptySideCantBePopped() {
        // Holds the undo and redo availability last passed to the listener.
        boolean[] state = new boolean[2];
        ActionStack stack = new ActionStack((undo, redo) -> {
            state[0] = undo;
            state[1] = redo;
        }, group -> { });
        EditorActionsGroup first = group(new BeautyAction(1));
        EditorActionsGroup second = group(new BeautyAction(2));
        EditorActionsGroup third = group(new BeautyAction(2), new PrettifyAction(4));
        // Merging keeps the newest of each kind in the order they came.
        EditorActionsGroup merged = group(new PrettifyAction(1), new BeautyAction(1), new PrettifyAction(4));
        merged.mergeActions();
        assertEquals(4, ((PrettifyAction) merged.lastAction()).filterIndex);
        assertEquals(BeautyAction.class, merged.get(0).getClass());
        stack.pushAction(first);
        stack.pushAction(second);
        // The save's analytics name each step's change, newest first.
        assertEquals("filter,beauty,", stack.getOperations(third));

        stack.undo(third);
        // Pushing a new group after an undo empties the redo side.
        stack.pushAction(third);
        assertArrayEquals(new boolean[]{true, false}, state);
        try {
            // An empty side throws EmptyStackException instead of returning null.
            stack.redo(third);
            fail("nothing to redo");
        } catch (EmptyStackException expected) {
        }
        // Two more undos leave the undo side empty.
        stack.undo(third);
        stack.undo(second);
        try {
            stack.undo(first);
            fail("nothing to undo");
        } catch (EmptyStackException expected) {
        }
    }

    @Test
    public void luminanceBoundsOfABitmap() {
        // One-element arrays serve as out-parameters for the max and the min.
        int[] max = new int[1];
        int[] min = new int[1];
        Bitmap bitmap = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(1, 0, Color.BLUE);
        bitmap.setPixel(2, 0, Color.rgb(100, 100, 100));
        CDFLibrary.GetImageMaxMinLum(bitmap, max, min);
        // Y = 0.299 R + 0.587 G + 0.114 B: grey 100, red 76, blue 29.
        assertArrayEquals(new int[]{100, 29}, new int[]{max[0], min[0]});
    }

    /**
     * scale is shown size over bitmap size. imageRect is where the picture is shown, and cropRect
     * is the frame in the same coordinates.
     */
    private static CropAction crop(float angle, double scale, float imageLeft, float imageTop, float imageRight,
            float imageBottom, float left, float top, float right, float bottom) {
        CropAction action = new CropAction();
        action.angle = angle;
        action.scale = scale;
        action.imageRect = new RectF(imageLeft, imageTop, imageRight, imageBottom);
        action.cropRect = new RectF(left, top, right, bottom);
        return action;
    }

    private static EditorActionsGroup group(EditorAction... actions) {
        EditorActionsGroup group = new EditorActionsGroup();
        for (EditorAction action : actions) {
            group.add(action);
        }
        return group;
    }
}
