/*
 * Checks two results of the settings fetch made when the home comes to the foreground. After
 * StubServer sees /application/settings, the test waits for the update model in BeanManager to
 * hold update info. Its app link must be the server's apk URL. The test then writes a small PNG,
 * opens the share screen on it and clicks the app-share button. The text of the send intent inside
 * the chooser must end with that same link.
 */
package com.ss.android.bling.api;

import android.content.Intent;
import android.graphics.Bitmap;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.beans.upgrade.UpdateModel;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.share.ShareActivity;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorriren.presentation.BeanManager;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: coming to the foreground refreshes the settings; the share text is what the share page's
 * app link sends, and the update info reaches the update model.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRefreshTest {

    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.startForApp();
    }

    @Test
    public void foregroundKeepsTheServersShareTextAndUpdateInfo() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The settings request must reach the server before the model is checked. The wait is
        // limited to 5000 ms.
        assertTrue(server.awaitRequests("/application/settings", 1, 5000));
        UpdateModel updateModel = (UpdateModel) BeanManager.getInstance().get("update_model");
        // Seeing the request is not enough, because the update info is applied later, so the model
        // is polled until it is non-null.
        TestPhotos.await("the expected state", 5000, () -> updateModel.getAppUpdateInfo() != null);
        String apk = server.baseUrl() + "/static/bling.apk";
        assertEquals(apk, updateModel.getAppUpdateInfo().appLink);

        // A real 4x4 PNG is written to the app's files dir because the share screen receives it as
        // a file path in the image_path extra.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("image_path", photo.getPath()).putExtra("from", "bling");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open).setup().get();
        share.findViewById(R.id.share_app).performClick();
        // The share button starts a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The leading space is part of the check, so a link glued onto the text before it would
        // fail.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + apk));
    }
}
