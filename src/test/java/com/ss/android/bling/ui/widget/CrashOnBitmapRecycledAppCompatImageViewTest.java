/*
 * Builds the image view in code and gives it a drawable over a 4 by 4 bitmap. It then recycles the
 * bitmap and draws, expecting an IllegalStateException with a fixed message.
 */
package com.ss.android.bling.ui.widget;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * An image view asked to draw a recycled bitmap fails with its diagnostic message, also when it
 * has no id. Runs without the app's App.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashOnBitmapRecycledAppCompatImageViewTest {

    @Test
    public void aViewWithoutAnIdDrawingARecycledBitmapGivesTheDiagnosticMessage() {
        // Made in code, so it has no id.
        CrashOnBitmapRecycledAppCompatImageView view =
                new CrashOnBitmapRecycledAppCompatImageView(RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        view.setImageDrawable(new BitmapDrawable(view.getResources(), bitmap));
        // Recycled only after the drawable is set, so it is the draw that must fail.
        bitmap.recycle();
        try {
            view.draw(new Canvas());
            fail("drew a recycled bitmap");
        } catch (IllegalStateException e) {
            // With no id, the message holds just the class name and the problem.
            assertEquals("CrashOnBitmapRecycledAppCompatImageView BitmapDrawable is recycled", e.getMessage());
        }
    }
}
