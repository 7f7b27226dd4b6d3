package com.ss.android.bling.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.utils.MediaUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the editor tests share: a real JPEG (left half red, right half blue), the editor opened on
 * it the way the picker does, and waits for the main looper's animations and the Rx threads.
 */
final class EditorSteps {

    private EditorSteps() {
    }

    /**
     * Overwrites photo.jpg in the files dir on every call. The bitmap is filled red, then blue
     * from x = width / 2 onward; for 800 wide, columns 0 to 399 are red and 400 to 799 are blue.
     */
    static File writeJpeg(Context context, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        // The clip confines the second fill to the right half; without it the whole picture would
        // come out blue.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(Color.BLUE);
        File jpeg = new File(context.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // At quality 95 the colours stay close to pure, so the isRed and isBlue margins still
            // hold after compression.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return jpeg;
    }

    /** From the home screen through EditorNavUtils.gotoEditor (face check, then the intent). */
    static EditorActivity openEditor(int width, int height) throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        File jpeg = writeJpeg(home, width, height);
        EditorNavUtils.gotoEditor(home, MediaUtils.toMediaInfo(home, jpeg.getPath()), "test", null);
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept from inside the
        // condition; a second call would give null.
        await(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(jpeg.getPath(), started[0].getStringExtra(EditorActivity.MEDIA_PATH));
        assertFalse(started[0].getBooleanExtra(EditorActivity.IF_SELFIE, true));
        assertEquals("test", started[0].getStringExtra(EditorActivity.FROM));

        // Built from the intent just checked, so the editor gets exactly those extras.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, started[0]).setup().get();
        settle(300);
        assertNotNull(shown(editor));
        return editor;
    }

    /** Lets the main looper's clock run on, so animations end and posted work runs. */
    static void settle(long millis) {
        // Steps of 16 ms, and the total rounds up to a whole step: settle(300) runs 19 steps,
        // which is 304 ms. settle(0) runs nothing.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Idles the main looper until the condition holds (work on Rx threads), for 5 s at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        TestPhotos.await("the expected state", 5000, () -> {
            // Each poll moves the looper on by 16 ms so results posted back from the Rx threads
            // get delivered.
            settle(16);
            return condition.getAsBoolean();
        });
    }

    /** The picture the editor itself shows. */
    static Bitmap shown(EditorActivity editor) {
        return shown((ImageView) editor.findViewById(R.id.editor_preview));
    }

    static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        assertNotNull(drawable);
        // Throws ClassCastException if the preview holds any drawable other than a BitmapDrawable.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /** Opens a tool from the bottom bar and returns its panel. */
    static View openTool(EditorActivity editor, int entryId, int panelId) {
        editor.findViewById(entryId).performClick();
        settle(400);
        View panel = editor.findViewById(panelId);
        assertEquals(View.VISIBLE, panel.getVisibility());
        return panel;
    }

    /** A one-finger drag from x to toX (and y to toY) on the view. */
    static void drag(View view, float x, float y, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        // All three events share one down time, so they form a single gesture. The move comes 20
        // ms after the down and the up 40 ms after it.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    static void touch(View view, int action) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 10, 10, 0));
    }

    static boolean isRed(int color) {
        // The margins leave room for JPEG drift around pure red and pure blue.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    static boolean isBlue(int color) {
        return Color.blue(color) > 200 && Color.red(color) < 60;
    }
}
