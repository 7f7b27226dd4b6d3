/*
 * Drives one editor session through two crops, then two undos and two redos, and after each step
 * checks the shown bitmap's size and which of undo, save and redo are enabled. The crop and click
 * helpers tap the real views and then let the main looper run, so assertState reads a settled
 * screen.
 */
package com.ss.android.bling.editor;

import android.graphics.Bitmap;
import android.view.View;

import com.ss.android.bling.R;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.ss.android.bling.editor.EditorSteps.openTool;
import static com.ss.android.bling.editor.EditorSteps.settle;
import static com.ss.android.bling.editor.EditorSteps.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Undo and redo over two crops (1:1, then 3:4) of an 800x600 photo: the picture and the undo, redo
 * and save buttons follow the stack.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorUndoRedoTest {

    /**
     * Runs once before the class's test, starting StubServer before any activity is built.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void undoAndRedoFollowTheStack() throws Exception {
        EditorActivity editor = EditorSteps.openEditor(800, 600);
        assertState(editor, 800, 600, false, false);
        // A 1:1 crop of the 800x600 photo keeps 600x600, the square on the shorter side. A 3:4
        // crop of that keeps 450x600, since 450/600 = 3/4.
        crop(editor, R.id.tv_ratio_11);
        assertState(editor, 600, 600, true, false);
        crop(editor, R.id.tv_ratio_34);
        assertState(editor, 450, 600, true, false);

        // Each undo steps back one crop and turns redo on. After the second undo nothing is left
        // to undo, so undo and save go off. Redo then replays both crops and goes off at the top.
        click(editor, R.id.undo_btn);
        assertState(editor, 600, 600, true, true);
        click(editor, R.id.undo_btn);
        assertState(editor, 800, 600, false, true);
        click(editor, R.id.redo_btn);
        assertState(editor, 600, 600, true, true);
        click(editor, R.id.redo_btn);
        assertState(editor, 450, 600, true, false);
    }

    private static void crop(EditorActivity editor, int ratioId) {
        View crop = openTool(editor, R.id.crop_layout, R.id.crop_plugin);
        crop.findViewById(ratioId).performClick();
        // Confirming applies the chosen ratio, and settle(400) lets the cropped bitmap reach the
        // preview before the next step.
        crop.findViewById(R.id.confirm_btn).performClick();
        settle(400);
    }

    private static void click(EditorActivity editor, int id) {
        editor.findViewById(id).performClick();
        settle(100);
    }

    /** The picture's size and whether undo (and save, which goes with it) and redo are enabled. */
    private static void assertState(EditorActivity editor, int width, int height, boolean undo, boolean redo) {
        Bitmap shown = shown(editor);
        assertArrayEquals(new int[]{width, height}, new int[]{shown.getWidth(), shown.getHeight()});
        assertEquals(undo, editor.findViewById(R.id.undo_btn).isEnabled());
        assertEquals(undo, editor.findViewById(R.id.save_action).isEnabled());
        assertEquals(redo, editor.findViewById(R.id.redo_btn).isEnabled());
    }
}
