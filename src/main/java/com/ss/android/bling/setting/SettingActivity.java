/*
 * Settings screen that lets the user check for an app update, clear the image cache, open feedback
 * and open the about page. A caller starts it through newInstance with a flag saying whether a
 * newer version is already known, and onCreate reads that flag back. Then initView looks up the
 * views, and initData wires the click handlers, shows the cache size and puts a badge on the
 * update label that is visible only when the flag is set. The update check and the cache clearing
 * run as Rx observables whose results come back on the main thread before they touch dialogs,
 * toasts or the size label.
 */
package com.ss.android.bling.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.bling.R;
import com.ss.android.bling.about.AboutUsActivity;
import com.ss.android.bling.beans.upgrade.UpdateModel;
import com.ss.android.bling.beans.upgrade.UpdateUIHelper;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.ui.widget.CusBadgeView;
import com.ss.android.bling.utils.FeedbackDelay;

import lorriren.model.api.response.UpdateResponse;
import lorriren.model.data.AppUpdateInfo;
import lorriren.presentation.BeanManager;
import lorriren.presentation.glide.GlideUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import solid.util.FileUtils;

public class SettingActivity extends BaseActivity {
    private TextView back;
    private View update;
    private TextView cacheAmount;
    private TextView clearCache;
    private TextView feedBack;
    private TextView aboutUs;
    private TextView updateText;
    private UpdateModel updateModel;
    /**
     * Starts from the launch extra and is set again after each manual check; onCreate must read it
     * before initData, which chooses the badge visibility from it.
     */
    private boolean hasNewVersion;

    private static final String HAS_NEW = "has_new Verison";

    /**
     * The extra is written and read with the same HAS_NEW key, so the key string only has to match
     * within this class.
     */
    public static void newInstance(BaseActivity from, boolean hasNewVersion) {
        Intent intent = new Intent(from, SettingActivity.class);
        intent.putExtra(HAS_NEW, hasNewVersion);
        from.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settting);
        // Defaults to false when the activity is started without the extra, such as by a plain
        // Intent, so the badge stays hidden.
        hasNewVersion = getIntent().getBooleanExtra(HAS_NEW, false);
        initView();
        initData();
    }

    @Override protected boolean isFullScreen() {
        return false;
    }

    private void initView() {
        back = findViewById(R.id.back);
        update = findViewById(R.id.update);
        clearCache = findViewById(R.id.clear_cache);
        feedBack = findViewById(R.id.feed_back);
        aboutUs = findViewById(R.id.about_us);
        cacheAmount = findViewById(R.id.cache_amount);
        updateText = findViewById(R.id.update_text);
    }

    private void initData() {
        back.setOnClickListener(v -> finishThis());
        update.setOnClickListener(v -> {
            // The cast expects updateText to carry a CusBadgeView under badge_tag; the badge is
            // hidden as soon as the tap happens, before the check starts.
            CusBadgeView cusBadgeView = (CusBadgeView) updateText.getTag(R.id.badge_tag);
            cusBadgeView.setVisibility(View.GONE);
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("正在检查更新...");
            dialog.show();
            // updateModel is assigned further down in initData, but that happens before any click
            // can be delivered.
            updateModel.manualCheckUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updateResponse -> {
                    // Results are observed on the main thread because the dialog, the toast and
                    // the update UI must be touched there.
                    dialog.dismiss();
                        // A null response is handled like a response saying no update is needed:
                        // the flag clears and the up-to-date toast shows.
                        if (updateResponse != null && updateResponse.needUpdate) {
                            hasNewVersion = true;
                            AppUpdateInfo appUpdateInfo =
                                new AppUpdateInfo(updateResponse.title, updateResponse.description,
                                    updateResponse.appLink, 0);
                            new UpdateUIHelper().showDownLoadAndInstall(this, appUpdateInfo);
                        } else {
                            hasNewVersion = false;
                            Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    });
        });
        clearCache.setOnClickListener(v -> {
            new AlertDialog.Builder(this).setMessage("清空图片缓存？")
                .setPositiveButton("确定", (dialog, which) -> {
                    // The folder deletion runs on the io scheduler to keep the disk work off the
                    // UI thread, and its boolean result picks the toast text.
                    Observable.fromCallable(() -> FileUtils.deleteFolderFile(GlideUtils.getCacheFolder().getAbsolutePath(), false))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(deleted -> {
                        Toast.makeText(this, "删除缓存" + (deleted ? "完成" : "失败"),
                            Toast.LENGTH_SHORT).show();
                        // Reads the folder size again so the label shows what deletion left
                        // behind, even when the delete failed.
                        showCacheSize();
                        });
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
        });
        feedBack.setOnClickListener(v -> FeedbackDelay.openFeedbackActivity());
        aboutUs.setOnClickListener(v -> startActivity(new Intent(this, AboutUsActivity.class)));
        showCacheSize();
        // Fetched from the shared bean registry by key; this assumes the bean registered
        // under "update_model" is an UpdateModel.
        updateModel = BeanManager.getInstance().get("update_model");
        CusBadgeView cusBadgeView = new CusBadgeView(this, 15);
        cusBadgeView.setMargin(0, 18, 10, 0);
        cusBadgeView.setToView(updateText);
        if (hasNewVersion) {
            cusBadgeView.setVisibility(View.VISIBLE);
        } else {
            cusBadgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the label when the cache folder path is empty; otherwise it measures the folder
     * synchronously on the calling thread, which is the main thread for both callers.
     */
    private void showCacheSize() {
        if (!TextUtils.isEmpty(GlideUtils.getCacheFolder().getAbsolutePath())) {
            cacheAmount.setVisibility(View.VISIBLE);
            cacheAmount.setText(FileUtils.getFileSizeString(FileUtils.getFolderSize(GlideUtils.getCacheFolder())));
        } else {
            cacheAmount.setVisibility(View.GONE);
        }
    }
}
