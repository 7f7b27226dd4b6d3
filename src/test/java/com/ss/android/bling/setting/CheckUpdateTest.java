/*
 * Drives the update flow from the settings screen against StubServer. The click sends a check, and
 * the server's answer opens a confirm dialog. Confirming downloads the APK behind a progress
 * dialog and starts a single install intent. The test reads the recorded request headers from the
 * server and compares the downloaded file byte for byte with the APK the server returns.
 */
package com.ss.android.bling.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.ss.android.bling.R;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.stub.StubServer;
import com.ss.android.bling.ui.widget.dialogs.ConfirmDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "Update" in settings: the check sent with the app's User-Agent, the server's newer version
 * offered, the APK downloaded with progress from the server and handed to the installer once.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {

    /**
     * Kept so the test can read the requests the server recorded.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.startForApp();
    }

    @Test
    public void updateDownloadsTheNewVersionAndStartsTheInstallerOnce() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.update).performClick();
        // The offer appears only once the check's reply is back, so the main looper is idled until
        // a ConfirmDialog is the latest dialog, for at most 5 seconds.
        TestPhotos.await("the expected state", 5000, () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        ConfirmDialog offer = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("新版本 1.1.0", ((TextView) offer.findViewById(R.id.tv_title)).getText().toString());
        List<StubServer.Request> checks = server.requests("/application/update");
        // Uses the most recent update request, in case earlier ones were recorded.
        StubServer.Request check = checks.get(checks.size() - 1);
        // The header is looked up by its lower-case name and is also passed as the failure
        // message.
        assertTrue(check.headers.get("user-agent"), check.headers.get("user-agent").startsWith("Bling/1.0.0 (Android;5;"));
        assertEquals("com.ss.android.bling", check.headers.get("application"));
        offer.findViewById(R.id.btn_positive).performClick();
        List<Intent> installs = new ArrayList<>();
        TestPhotos.await("the expected state", 5000, () -> {
            // Each pass drains every started intent and keeps only VIEW ones. As a result, each
            // launch is counted once and other screens are ignored.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) {
                    installs.add(i);
                }
            }
            return !installs.isEmpty();
        });

        assertEquals(1, installs.size());
        assertEquals("application/vnd.android.package-archive", installs.get(0).getType());
        byte[] apk;
        // The expected bytes come from the test resource the server returns as its static APK.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("stubserver/static/bling.apk")) {
            apk = in.readAllBytes();
        }
        assertArrayEquals(apk, Files.readAllBytes(new File(installs.get(0).getData().getPath()).toPath()));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The last dialog shown is the download's progress dialog; it ends at 100 and is closed.
        ProgressDialog downloading = (ProgressDialog) shown.get(shown.size() - 1);
        assertEquals(100, downloading.getProgress());
        assertFalse(downloading.isShowing());
    }
}
