/*
 * Writes a real 300 by 200 JPEG, opens the share screen for it from the home, and taps each
 * button, reading the intent that button started from the activity's shadow. Native graphics mode
 * lets the preview actually decode the file, and the test waits for that before tapping. The
 * share-app button needs the app model's share URL from the server first. The last tap runs with
 * activity checking on, so a share target that is not installed falls back to a toast.
 */
package com.ss.android.bling.share;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.picker.PickImgActivity;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share screen on a saved photo: what each button sends, the copied QQ group, home and again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    /**
     * Kept so the expected download link can be built from its base URL.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.startForApp();
    }

    @Test
    public void eachButtonSendsItsIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShareActivity.newInstance(home, photo.getPath(), "effect", null);
        // newInstance only starts the screen from the home; the test builds the screen from the
        // intent the home recorded.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        TestPhotos.await("the expected state", 8000, () -> ((ImageView) share.findViewById(R.id.preview_image)).getDrawable() != null);
        // The share intents carry the photo as a file Uri.
        Uri file = Uri.fromFile(photo);

        Intent wechat = click(share, R.id.share_to_wechat);
        assertEquals("com.tencent.mm/com.tencent.mm.ui.tools.ShareImgUI", wechat.getComponent().flattenToString());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, wechat.getAction());
        assertEquals("image/*", wechat.getType());
        // Even a single photo goes out as a list in EXTRA_STREAM, for the multiple-send action.
        assertEquals(Collections.singletonList(file), wechat.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertEquals("com.tencent.mm/com.tencent.mm.ui.tools.ShareToTimeLineUI",
                click(share, R.id.share_to_friends).getComponent().flattenToString());
        Intent qq = click(share, R.id.share_to_qq);
        assertEquals("com.tencent.mobileqq/com.tencent.mobileqq.activity.JumpActivity", qq.getComponent().flattenToString());
        assertEquals(Collections.singletonList(file), qq.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        Intent system = click(share, R.id.share_to_system);
        assertEquals(Intent.ACTION_SEND, system.getAction());
        assertEquals("image/*", system.getType());
        // The system share sends a single Uri rather than a list.
        assertEquals(file, system.getParcelableExtra(Intent.EXTRA_STREAM));

        AppModel appModel = (AppModel) BeanManager.getInstance().get("app_model");
        // The share URL is filled in from a server reply, so the link button is tapped only once
        // it is set.
        TestPhotos.await("the expected state", 8000, () -> !appModel.getStringProperty(AppModel.Property.ShareUrl).isEmpty());
        // The button starts a chooser, with the text intent wrapped inside it as EXTRA_INTENT.
        Intent link = click(share, R.id.share_app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", link.getType());
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.baseUrl() + "/static/bling.apk"));

        share.findViewById(R.id.qq_group).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the app's group-number string resource, and a toast confirms the
        // copy.
        assertEquals(app.getString(R.string.feedback_qq), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        assertEquals(PickImgActivity.class.getName(), click(share, R.id.again).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), click(share, R.id.home).getComponent().getClassName());
        // After the again and home taps, the share screen is finishing.
        assertTrue(share.isFinishing());

        // From here on, an intent that no installed activity resolves is refused, as on a device
        // without the target app, so the button shows a toast instead.
        shadowOf(app).checkActivities(true);
        share.findViewById(R.id.share_to_qq).performClick();
        assertEquals("尚未安装微信，请先安装微信！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the view and returns the next intent the share screen started, or null if there is
     * none.
     */
    private static Intent click(ShareActivity share, int id) {
        share.findViewById(id).performClick();
        return shadowOf(share).getNextStartedActivity();
    }
}
