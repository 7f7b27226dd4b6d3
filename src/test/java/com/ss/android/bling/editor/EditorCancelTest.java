/*
 * Opens the editor, makes a change by confirming a 1:1 crop, then checks that both the cancel
 * action and the back key ask before closing. The negative button leaves the activity running, and
 * the positive one finishes it with RESULT_CANCELED. ShadowAlertDialog.getLatestAlertDialog
 * returns the most recently created dialog, so it is fetched again after the back key.
 */
package com.ss.android.bling.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ss.android.bling.R;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.ss.android.bling.editor.EditorSteps.openTool;
import static com.ss.android.bling.editor.EditorSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cancel and back: with a change made, the editor asks first; "continue editing" stays, "discard"
 * closes it with RESULT_CANCELED.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorCancelTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void withChangesTheEditorAsksBeforeClosing() throws Exception {
        EditorActivity editor = EditorSteps.openEditor(800, 600);
        View crop = openTool(editor, R.id.crop_layout, R.id.crop_plugin);
        // The confirmed ratio is the change that makes the editor ask; without it there would be
        // nothing to discard.
        crop.findViewById(R.id.tv_ratio_11).performClick();
        crop.findViewById(R.id.confirm_btn).performClick();
        settle(400);

        editor.findViewById(R.id.cancel_action).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(editor.getString(R.string.editor_alert_cancelEditing_content),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative button is "continue editing", so the editor must not be finishing
        // afterwards.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(100);
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(editor.isFinishing());
        // The shadow records the result set before finish, so the discard path is shown to report
        // a cancel.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}
