/*
 * Starts the system camera so it writes into a newly generated file, and keeps that file's path
 * across recreation. On a successful result it registers the photo through MediaLoader and passes
 * the resulting MediaInfo to ActivityMapper's dispatcher, then finishes. Any failure or cancel
 * also finishes the activity.
 */
package com.ss.android.bling.schema.Actions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ss.android.bling.analytics.AnalyticKit;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.utils.ActivityMapper;
import com.ss.android.bling.utils.ELog;
import com.ss.android.bling.utils.IntentUtils;
import com.ss.android.bling.utils.MediaInfo;
import com.ss.android.bling.utils.MediaLoader;
import com.ss.android.bling.utils.PathUtils;

import java.io.File;

public class OpenCameraActivity extends BaseActivity {

    /**
     * Bundle key for photoPath.
     */
    private static final String PHOTO_PATH = "photo_path";

    /**
     * Absolute path of the camera's output file; onActivityResult reads it, so it must survive
     * recreation.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the restore check, so the shared target is set again after recreation.
        ActivityMapper.TO_ACTIVITY = ActivityMapper.BLING_ACTIVITY;

        // Recreated while the camera is open: its photo goes to the file chosen before, and the
        // camera is not started again.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(PHOTO_PATH);
            return;
        }

        File photoFile = PathUtils.genCaneraImgFile();

        //原图地址
        photoPath = photoFile.getAbsolutePath();

        //调用系统拍照，拍照成功 则传入文件uri,然后所有file操作都通过uri操作
        IntentUtils.callSystemTakePhoto(this, Uri.fromFile(photoFile));
        // Logged only on first creation, because the restore branch returns earlier.
        AnalyticKit.home("clickCamera");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, photoPath would be null after recreation and infromNewImg would get no
        // path.
        outState.putString(PHOTO_PATH, photoPath);
    }

    /**
     * 返回结果
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ELog.e("requestCode=" + requestCode + " resultCode=" + resultCode+" data="+data);
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than OK, such as a cancelled shot, ends the activity whatever the
        // request code.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        // An OK result with any other request code leaves the activity open.
        if (requestCode == ActivityMapper.REQ_TAKE_PHOTO) {

            // The first lambda gets the MediaInfo for the saved file and dispatches it with the
            // source label "home_camera". The second handles an error with a toast. Both finish
            // the activity.
            connect(MediaLoader.infromNewImg(this, photoPath),
                    (MediaInfo mediaInfo) -> {
                        ELog.e("mediaInfo为:" + mediaInfo);
                        ActivityMapper.disPatchDealingActivity(this, mediaInfo, "home_camera", null);
                        finish();
                    }, (Throwable throwable) -> {
                        ELog.e("mediaInfo为空:" + photoPath);
                        Toast.makeText(this, "获取拍照失败", Toast.LENGTH_LONG).show();
                        throwable.printStackTrace();
                        finish();
                    });
        }
    }
}
