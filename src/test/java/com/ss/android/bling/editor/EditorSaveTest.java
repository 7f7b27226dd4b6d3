package com.ss.android.bling.editor;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.view.View;

import com.ss.android.bling.R;
import com.ss.android.bling.bling.BlingActivity;
import com.ss.android.bling.share.ShareActivity;
import com.ss.android.bling.stub.MediaStoreStub;
import com.ss.android.bling.stub.StubServer;
import com.ss.android.bling.utils.MediaInfo;
import com.ss.android.bling.utils.PathUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.ss.android.bling.editor.EditorSteps.await;
import static com.ss.android.bling.editor.EditorSteps.isBlue;
import static com.ss.android.bling.editor.EditorSteps.isRed;
import static com.ss.android.bling.editor.EditorSteps.openTool;
import static com.ss.android.bling.editor.EditorSteps.settle;
import static com.ss.android.bling.editor.EditorSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Save a 3:4, quarter-turned crop of a 2400x1800 photo: the full-size JPEG under DCIM with the
 * photo's EXIF, its media store row, sharing opened on it; a second save gives the same picture.
 * Then "save to effects" hands it to the effects screen and closes the editor. Opened on a preview
 * alone, a save fails with a hint.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorSaveTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void saveWritesTheEditedFullSizePhotoAndOpensSharing() throws Exception {
        // Installed before the editor opens, so that the save's media store row can be queried.
        MediaStoreStub.install();
        EditorActivity editor = EditorSteps.openEditor(2400, 1800);
        String photoPath = editor.getIntent().getStringExtra(EditorActivity.MEDIA_PATH);
        // The tag is written into the original photo so that its copy into the saved file can be
        // checked.
        ExifInterface exif = new ExifInterface(photoPath);
        exif.setAttribute(ExifInterface.TAG_MAKE, "TestCam");
        exif.saveAttributes();
        View crop = openTool(editor, R.id.crop_layout, R.id.crop_plugin);
        crop.findViewById(R.id.tv_ratio_34).performClick();
        crop.findViewById(R.id.rotate_btn).performClick();
        crop.findViewById(R.id.confirm_btn).performClick();
        settle(400);
        // On the 1440x1080 preview, the turned 3:4 frame is 1080 wide.
        assertEquals(1080, shown(editor).getWidth());

        File saved = save(editor, R.id.save_action, ShareActivity.class, "image_path");
        assertEquals(new File(solid.util.PathUtils.getDCIMLorrirenPath()), saved.getParentFile());
        assertTrue(saved.getName().matches("photo_bling_\\d+\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        int width = picture.getWidth();
        int height = picture.getHeight();
        // Cut from the full-size photo, not from the 1440x1080 preview: wider than the preview's
        // 1080x810 crop, 4:3, turned clockwise (red on top).
        assertTrue(width + "x" + height, width > 1080 && Math.abs(width * 3 - height * 4) <= 4);
        assertTrue(isRed(picture.getPixel(width / 2, height / 8)));
        assertTrue(isBlue(picture.getPixel(width / 2, height * 7 / 8)));
        assertEquals("TestCam", new ExifInterface(saved.getPath()).getAttribute(ExifInterface.TAG_MAKE));
        // The media store row appears asynchronously.
        await(() -> mediaStoreHas(editor, saved, width, height));

        // Saving again gives the same picture (read once the EXIF copy has rewritten the file).
        File again = save(editor, R.id.save_action, ShareActivity.class, "image_path");
        // The second save must have the same width and height as the first.
        await(() -> mediaStoreHas(editor, again, width, height));

        File toEffects = save(editor, R.id.bling_layout, BlingActivity.class, null);
        // Save to effects writes to the app's local directory, not to DCIM.
        assertEquals(PathUtils.getInstance().getLocalDir(), toEffects.getParentFile());
        assertEquals(width, BitmapFactory.decodeFile(toEffects.getPath()).getWidth());
        assertTrue(editor.isFinishing());

        // Opened on a preview whose original is gone, a save says it failed.
        EditorActivity previewOnly = Robolectric.buildActivity(EditorActivity.class, new Intent()
                .putExtra(EditorActivity.PREVIEW_PATH, photoPath)
                .putExtra(EditorActivity.MEDIA_PATH, photoPath + ".gone")).setup().get();
        settle(300);
        // A confirmed crop gives the save a change to write.
        openTool(previewOnly, R.id.crop_layout, R.id.crop_plugin).findViewById(R.id.confirm_btn).performClick();
        settle(400);
        previewOnly.findViewById(R.id.save_action).performClick();
        await(() -> previewOnly.getString(R.string.editor_toast_didNotSaved).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the entry and returns the file the opened screen got (by pathKey, or its MediaInfo). */
    private static File save(EditorActivity editor, int entryId, Class<?> opened, String pathKey) throws Exception {
        editor.findViewById(entryId).performClick();
        Intent[] started = new Intent[1];
        // The lambda can only write to an effectively final array, not to a local variable.
        await(() -> (started[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(opened.getName(), started[0].getComponent().getClassName());
        // Every screen opened by a save is told it came from "editor".
        assertEquals("editor", started[0].getStringExtra("from"));
        String path = pathKey != null ? started[0].getStringExtra(pathKey)
                : ((MediaInfo) started[0].getParcelableExtra("image_media_info")).getPath();
        return new File(path);
    }

    private static boolean mediaStoreHas(EditorActivity editor, File saved, int width, int height) {
        // try-with-resources closes the cursor after each poll.
        try (Cursor row = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                        MediaStore.Images.Media.MIME_TYPE},
                MediaStore.Images.Media.DATA + "=?", new String[]{saved.getPath()}, null)) {
            // Stays false until the row exists with the saved size and the JPEG MIME type.
            return row.moveToFirst() && row.getInt(0) == width && row.getInt(1) == height
                    && "image/jpeg".equals(row.getString(2));
        }
    }
}
