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
import com.ss.android.bling.editor.util.CropUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.EmptyStackException;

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
 * The rules the editor's jobs rest on: CropUtils.cropImage, the undo/redo stack's edges and the
 * luminance bounds. Runs without the app's App.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRulesTest {

    @Test
    public void cropImageTurnsThenCutsInBitmapPixels() throws Exception {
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
        assertTrue(isRed(cut.getPixel(15, 5)));
        assertTrue(isBlue(cut.getPixel(15, 35)));
        assertFalse(photo.isRecycled());

        // A frame reaching past the picture is clipped to it; one wholly outside leaves it uncut;
        // without rects the picture comes back as it is.
        cut = CropUtils.cropImage(photo, crop(0, 1, 0, 0, 100, 50, 80, 30, 130, 80), false);
        assertArrayEquals(new int[]{20, 20}, new int[]{cut.getWidth(), cut.getHeight()});
        assertSame(photo, CropUtils.cropImage(photo, crop(0, 1, 0, 0, 100, 50, 200, 0, 250, 50), false));
        assertSame(photo, CropUtils.cropImage(photo, new CropAction(), false));

        // When asked, the input is freed once the turn has made a new bitmap.
        CropUtils.cropImage(photo, crop(90, 1, 0, 0, 50, 100, 0, 0, 50, 50), true);
        assertTrue(photo.isRecycled());
    }

    @Test
    public void aNewActionDropsRedoAndAnEmptySideCantBePopped() {
        boolean[] state = new boolean[2];
        ActionStack stack = new ActionStack((undo, redo) -> {
            state[0] = undo;
            state[1] = redo;
        }, group -> { });
        EditorActionsGroup first = group(new BeautyAction(1));
        EditorActionsGroup second = group(new BeautyAction(2));
        EditorActionsGroup third = group(new BeautyAction(2), new PrettifyAction(4));
        stack.pushAction(first);
        stack.pushAction(second);
        // The save's analytics name each step's change, newest first.
        assertEquals("filter,beauty,", stack.getOperations(third));

        stack.undo(third);
        stack.pushAction(third);
        assertArrayEquals(new boolean[]{true, false}, state);
        try {
            stack.redo(third);
            fail("nothing to redo");
        } catch (EmptyStackException expected) {
        }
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
