/*
 * Builds Android share intents and launches them from an activity. shareImage maps a ShareTarget's
 * SDK value to one of five preset intents aimed at fixed activities of other apps, attaches the
 * file as a one-item stream list and starts it, reporting failures by toast. The getShare...Intent
 * factories return untargeted intents with an action and MIME type, which shareSingleImage and
 * shareFile fill with EXTRA_STREAM and start.
 */
package com.ss.android.bling.utils.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ss.android.bling.utils.Lists;

import java.io.File;
import java.util.ArrayList;

public final class ShareUtils {
    private ShareUtils() {
    }

    private static final String TAG = "ShareUtils";

    /**
     * Built once during class initialization and shared by all calls; shareImage writes the stream
     * extra onto these same instances, so each call replaces the previous call's file.
     */
    public static final Intent SHARE_TO_WEIXIN_FRIEND_INTENT = createShareImageIntent(
            "com.tencent.mm",
            "com.tencent.mm.ui.tools.ShareImgUI"
    );
    public static final Intent SHARE_TO_WEIXIN_PYQ_INTENT = createShareImageIntent(
            "com.tencent.mm",
            "com.tencent.mm.ui.tools.ShareToTimeLineUI"
    );
    public static final Intent SHARE_TO_QQ_FRIEND_INTENT = createShareImageIntent(
            "com.tencent.mobileqq",
            "com.tencent.mobileqq.activity.JumpActivity"
    );
    public static final Intent SHARE_TO_WEIBO_INTENT = createShareImageIntent(
            "com.sina.weibo",
            "com.sina.weibo.composerinde.ComposerDispatchActivity"
    );
    public static final Intent SHARE_TO_QZONE_INTENT = createShareImageIntent(
            "com.qzone",
            "com.qzonex.module.operation.ui.QZonePublishMoodActivity"
    );

    public static void shareImage(Activity activity, ShareTarget target, File imageFile) {
        // A null or missing file returns without any feedback to the user.
        if (imageFile == null || !imageFile.exists()) {
            return;
        }
        Intent i = null;
        switch (target.appSdk) {
            case ShareTarget.SDK_WEIXIN_FRIEND:
                i = SHARE_TO_WEIXIN_FRIEND_INTENT;
                break;

            case ShareTarget.SDK_WEIXIN_PYQ:
                i = SHARE_TO_WEIXIN_PYQ_INTENT;
                break;

            case ShareTarget.SDK_QQ:
                i = SHARE_TO_QQ_FRIEND_INTENT;
                break;

            case ShareTarget.SDK_WEIBO:
                i = SHARE_TO_WEIBO_INTENT;
                break;

            case ShareTarget.SDK_QZONE:
                i = SHARE_TO_QZONE_INTENT;
                break;

            // Unknown values, including SDK_OPEN from ShareTarget.ofAppByLink, leave i null and
            // end in the toast below.
            default:
                break;
        }
        if (i == null) {
            Toast.makeText(activity, "该分享尚未实现！", Toast.LENGTH_LONG).show();
            return;
        }

        // The presets use ACTION_SEND_MULTIPLE, so the single file goes in as a list rather than
        // as a single Uri extra.
        i.putParcelableArrayListExtra(
                Intent.EXTRA_STREAM,
                (ArrayList<Uri>) Lists.newArrayList(new Uri[]{Uri.fromFile(imageFile)})
        );
        try {
            activity.startActivity(i);
        } catch (Throwable t) {
            Toast.makeText(activity, "尚未安装微信，请先安装微信！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Pairs with getShareSingleImageIntent; the path is not checked for existence and a start
     * failure is not caught here.
     */
    public static void shareSingleImage(Activity activity, Intent intent, String filePath) {
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        activity.startActivity(intent);
    }

    /**
     * Pairs with getShareMultipleImageIntent, whose ACTION_SEND_MULTIPLE expects the list form of
     * EXTRA_STREAM.
     */
    public static void shareFile(Activity activity, ArrayList<Uri> uris, Intent intent) {
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        activity.startActivity(intent);
    }

    public static Intent getShareVideoIntent() {
        Intent shareIntent = new Intent();
        // 设置分享行为
        shareIntent.setAction(Intent.ACTION_SEND);
        // 设置分享内容的类型
        shareIntent.setType("video/*");
        return shareIntent;
    }

    public static Intent getShareMultipleImageIntent() {
        Intent shareIntent = new Intent();

        // 设置分享行为
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // 设置分享内容的类型
        shareIntent.setType("image/*");
        return shareIntent;
    }

    public static Intent getShareSingleImageIntent() {
        Intent shareIntent = new Intent();

        // 设置分享行为
        shareIntent.setAction(Intent.ACTION_SEND);
        // 设置分享内容的类型
        shareIntent.setType("image/*");
        return shareIntent;
    }

    public static Intent getShareTextIntent() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setType("text/*");
        return shareIntent;
    }

    /**
     * Setting a component makes the intent explicit, so it skips the chooser and only resolves if
     * that exact activity exists.
     */
    private static Intent createShareImageIntent(String targetPackage, String targetCls) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");
        shareIntent.setComponent(new ComponentName(targetPackage, targetCls));
        return shareIntent;
    }
}
