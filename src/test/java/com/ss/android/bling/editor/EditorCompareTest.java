/*
 * Checks that the compare control stays hidden until an edit exists, and that confirming beauty at
 * its default level makes it visible. Pressing the control swaps the original bitmap into the main
 * view, and releasing it restores the edited one. Both checks use assertSame, so the views must
 * show the same objects, not just equal pixels.
 */
package com.ss.android.bling.editor;

import android.graphics.Bitmap;
import android.view.MotionEvent;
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
import static com.ss.android.bling.editor.EditorSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

/**
 * Compare: once the beauty is confirmed, holding the compare button shows the unedited photo and
 * letting go the edited one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorCompareTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void holdingCompareShowsTheUneditedPhoto() throws Exception {
        EditorActivity editor = EditorSteps.openEditor(800, 600);
        Bitmap photo = shown(editor);
        View compare = editor.findViewById(R.id.contrast_layout);
        assertEquals(View.GONE, compare.getVisibility());

        // Confirming the beauty panel unchanged is enough of an edit to show the control.
        openTool(editor, R.id.beauty_layout, R.id.beauty_plugin).findViewById(R.id.confirm_btn).performClick();
        settle(400);
        Bitmap edited = shown(editor);
        assertNotNull(edited);
        assertNotSame(photo, edited);
        assertEquals(View.VISIBLE, compare.getVisibility());

        // A single down event is dispatched on its own, so the original must show while the
        // control is held, before any up event.
        touch(compare, MotionEvent.ACTION_DOWN);
        assertSame(photo, shown(editor));
        touch(compare, MotionEvent.ACTION_UP);
        assertSame(edited, shown(editor));
    }
}
