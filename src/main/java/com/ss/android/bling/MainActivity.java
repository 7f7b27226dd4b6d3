/*
 * Home screen: onCreate wires four entries. The camera opens directly. Effects and editor both
 * open the photo picker after recording their target screen. Settings receives whether an update
 * is known. Update state arrives through two UpdatePresenter streams attached with connect: the
 * stored info sets the flag at start, and live update events refresh it and may show the install
 * dialog.
 */
package com.ss.android.bling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.bling.beans.upgrade.UpdatePresenter;
import com.ss.android.bling.beans.upgrade.UpdateUIHelper;
import com.ss.android.bling.picker.PickImgActivity;
import com.ss.android.bling.picker.bean.Bucket;
import com.ss.android.bling.schema.Actions.OpenCameraActivity;
import com.ss.android.bling.setting.SettingActivity;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.utils.ActivityMapper;

/**
 * The launcher screen (home): camera, effects, edit and settings entries.
 */
public class MainActivity extends BaseActivity {

    private final UpdatePresenter updatePresenter = new UpdatePresenter();
    /**
     * True after either stream last delivered a non-null info; read when settings is tapped, so
     * the latest value is passed.
     */
    private boolean hasNewVersion;

    /**
     * Brings the home to the front and finishes the screen it is called from.
     */
    public static void goToHome(Activity from) {
        Intent intent = new Intent(from, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP closes the screens above an existing home in the task and
        // reuses that instance instead of creating a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        from.startActivity(intent);
        from.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.home_camera).setOnClickListener(
                v -> startActivity(new Intent(this, OpenCameraActivity.class)));
        findViewById(R.id.home_effects).setOnClickListener(
                v -> pickPhotoFor(ActivityMapper.BLING_ACTIVITY));
        findViewById(R.id.home_editor).setOnClickListener(
                v -> pickPhotoFor(ActivityMapper.EDITOR_ACTIVITY));
        findViewById(R.id.home_settings).setOnClickListener(
                v -> SettingActivity.newInstance(this, hasNewVersion));
        connect(updatePresenter.loadAppUpdateInfo(), info -> hasNewVersion = info != null);
        // A null info clears the flag; the dialog appears only when the presenter allows it, and
        // it is marked as shown before opening.
        connect(updatePresenter.appUpdateEvent(), info -> {
            hasNewVersion = info != null;
            if (updatePresenter.needShowUpdateDialog(info)) {
                updatePresenter.markUpdateDialogShowed();
                new UpdateUIHelper().showDownLoadAndInstall(this, info);
            }
        });
    }

    private void pickPhotoFor(int toActivity) {
        // The target screen travels in a static field of ActivityMapper rather than in the intent,
        // so the most recent tap decides it.
        ActivityMapper.TO_ACTIVITY = toActivity;
        // The picker opens on the all-images bucket with "home" as its source.
        PickImgActivity.newInstance(this, Bucket.ALL_IMG_ID, Bucket.ALL_IMG_FOLDER, "home");
    }
}
