/*
 * Shows a preview of the image file named in the launch intent and offers ways to share it, to go
 * home, or to pick another image. newInstance packs the path and a source tag into the intent, and
 * onCreate reads them back to build the screen. Every button handler reuses the same path and
 * source tag, and each records an analytics event with that tag. Once the preview view has its
 * size, a one-shot layout listener sets the width of a background view so that it matches the
 * width the image will fill.
 */
package com.ss.android.bling.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.analytics.AnalyticKit;
import com.ss.android.bling.picker.PickImgActivity;
import com.ss.android.bling.picker.bean.Bucket;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.utils.ELog;
import com.ss.android.bling.utils.share.ShareTarget;
import com.ss.android.bling.utils.share.ShareUtils;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;
import lorriren.presentation.glide.GlideUtils;

import java.io.File;

import solid.util.BitmapUtils;

public class ShareActivity extends BaseActivity {

    /**
     * These extra keys are the contract between newInstance and onCreate, so both sides must use
     * the same constants.
     */
    private static final String PATH = "image_path";
    private static final String FROM = "from";

    private String path, from;

    public static void newInstance(BaseActivity act, String path, String from, Pair<View, String> pairs) {
        Intent intent = new Intent(act, ShareActivity.class);
        intent.putExtra(PATH, path);
        intent.putExtra(FROM, from);
        // The shared-element pair goes to BaseActivity's own startActivity overload rather than
        // the framework one.
        act.startActivity(intent, pairs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        path = getIntent().getStringExtra(PATH);
        from = getIntent().getStringExtra(FROM);

        // An empty or missing path ends the activity before setContentView, so no views, listeners
        // or "enter" event exist in that case.
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, "路劲解析错误!", Toast.LENGTH_LONG).show();
            finish();
        } else {
            setContentView(R.layout.activity_share);
            ImageView imageView = findViewById(R.id.preview_image);
            // The listener is added before the Glide load because the sizing reads the file's own
            // pixel bounds, not the loaded drawable, so it does not wait for the image.
            setBgWidth(imageView);
            Glide.with(this).load(new File(path)).apply(GlideUtils.getRequestOptionsCacheResource()).into(imageView);

            findViewById(R.id.back).setOnClickListener(v -> {
                finishThis();
            });

            findViewById(R.id.home).setOnClickListener(v -> {
                MainActivity.goToHome(ShareActivity.this);
            });

            findViewById(R.id.again).setOnClickListener(v -> {
                // The "share" tag tells the picker it was opened from this screen.
                PickImgActivity.newInstance(ShareActivity.this, Bucket.ALL_IMG_ID, Bucket.ALL_IMG_FOLDER, "share");
                AnalyticKit.share("pickNext", from);
            });

            findViewById(R.id.share_to_wechat).setOnClickListener(v -> {
                ShareUtils.shareImage(this, ShareTarget.ofApp(null, ShareTarget.SDK_WEIXIN_FRIEND), new File(path));
                AnalyticKit.share("clickShare", "wechat", from);
            });

            findViewById(R.id.share_to_friends).setOnClickListener(v -> {
                ShareUtils.shareImage(this, ShareTarget.ofApp(null, ShareTarget.SDK_WEIXIN_PYQ), new File(path));
                AnalyticKit.share("clickShare", "moments", from);
            });

            findViewById(R.id.share_to_qq).setOnClickListener(v -> {
                ShareUtils.shareImage(this, ShareTarget.ofApp(null, ShareTarget.SDK_QQ), new File(path));
                AnalyticKit.share("clickShare", "qq", from);
            });

            findViewById(R.id.share_to_system).setOnClickListener(v -> {
                // The system chooser takes the path string, while the three app targets above take
                // a File built from the same path.
                ShareUtils.shareSingleImage(this, ShareUtils.getShareSingleImageIntent(), path);
                AnalyticKit.share("clickShare", "others", from);
            });

            TextView appTextView = findViewById(R.id.share_app);
            setTextViewHTML(appTextView, getResources().getString(R.string.share_title));
            appTextView.setOnClickListener(v -> {
                shareLink();
            });

            TextView qqGroup = findViewById(R.id.qq_group);
            // The tap copies the text of the feedback_qq string resource to the clipboard as plain
            // text with no label.
            qqGroup.setOnClickListener(v -> {
                Context context = v.getContext();
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
                String qqNumber = context.getResources().getString(R.string.feedback_qq);
                ClipData clip = ClipData.newPlainText(null, qqNumber);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
            });

            // This runs only when the path was valid, so each "enter" event matches a preview that
            // was shown.
            AnalyticKit.share("enter", from);
        }
    }

    private void setBgWidth(ImageView imageView) {
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // The listener removes itself first, so it runs only once. Otherwise the
                    // setLayoutParams and requestLayout below would start another layout pass and
                    // call it again.
                    imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int width = compute(imageView, path);
                    View img = findViewById(R.id.float_bg);
                    ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
                    layoutParams.width = width;
                    img.setLayoutParams(layoutParams);
                    ELog.e(width);
                    img.requestLayout();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the width the bitmap fills when fitted inside the view's current height and width.
     * Only the width is adjusted, because the height always stays the view height.
     */
    private int compute(ImageView imageView, String path) {
        int height = imageView.getHeight();
        int width = imageView.getWidth();
        BitmapFactory.Options options = BitmapUtils.getOptions(path);
        int bmpWidth = options.outWidth;
        int bmpHeight = options.outHeight;
        ELog.e(height + " " + width + " // " + bmpHeight + "  " + bmpWidth);
        // The ratios are computed as doubles so that integer division does not cut off the
        // fractions before the two ratios are compared.
        boolean viewIsTaller = (1.0 * height / width) >= (1.0 * bmpHeight / bmpWidth);
        // Image is relatively wider than the view: keep view width, otherwise scale width to the bitmap's aspect
        if (!viewIsTaller) {
            // For a view 800 wide and 1000 tall (ratio 1.25) holding a 400 by 600 bitmap (ratio
            // 1.5), the view is not relatively taller. The width becomes 1000*400/600, which is
            // 666 after integer division.
            width = height * bmpWidth / bmpHeight;
        }
        return width;
    }

    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        text.setClickable(true);
        text.setText(sequence);
    }

    private void shareLink() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The share text comes from the AppModel registered under "app_model". If its ShareUrl
        // property is empty, the fixed fallback text below is used instead.
        AppModel appModel = BeanManager.getInstance().get("app_model");
        String shareUrl = appModel.getStringProperty(AppModel.Property.ShareUrl);
        if (TextUtils.isEmpty(shareUrl))
            shareUrl = "我在玩这个美图App，效果很棒超有趣，推荐你也下载试试 http://album.example/app";
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        // The plain-text send intent is wrapped in a chooser, so the user picks the target app
        // each time.
        startActivity(Intent.createChooser(intent, "分享 时光相机 到..."));
    }

}
