/*
 * Puts one 3000-byte file in the image cache folder, opens settings and confirms clearing. It then
 * checks that the delete waits for the io scheduler, and that the size label and the toast follow
 * it.
 */
package com.ss.android.bling.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.ss.android.bling.R;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.stub.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import lorriren.presentation.glide.GlideUtils;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "Clear cache" in settings: confirmed, the image cache folder is emptied and its size label reset.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void clearCacheEmptiesTheImageCacheAndShowsItsNewSize() throws Exception {
        File cache = GlideUtils.getCacheFolder();
        File sub = new File(cache, "cached");
        assertTrue(sub.mkdirs());
        // Writes 3000 bytes of zeros; the label then shows them as 3 KB.
        Files.write(new File(sub, "image.0").toPath(), new byte[3000]);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = settings.findViewById(R.id.cache_amount);
        assertEquals("3 KB", size.getText().toString());

        settings.findViewById(R.id.clear_cache).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        TestScheduler io = new TestScheduler();
        // The io scheduler is swapped for a TestScheduler only around the confirm click, so just
        // the clearing work is held until triggerActions. The hook is reset right after, so
        // nothing later is held.
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's main-thread work run, so that the clearing work is queued on the test
        // scheduler.
        shadowOf(Looper.getMainLooper()).idle();
        RxJavaHooks.setOnIOScheduler(null);
        // The folder is emptied on the io scheduler, not on the UI thread.
        assertTrue(sub.exists());
        // Runs the queued delete on the test thread; the toast and the label update then arrive
        // through the main looper.
        io.triggerActions();
        TestPhotos.await("the expected state", 5000, () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("删除缓存完成", ShadowToast.getTextOfLatestToast());
        assertFalse(sub.exists());
        // The emptied folder is shown in MB, as 0 MB.
        assertEquals("0 MB", size.getText().toString());
    }
}
