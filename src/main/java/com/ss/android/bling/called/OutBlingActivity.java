/*
 * Takes an image shared in by another app, shows it, resolves its media details and hands them to
 * the next editing screen, then closes. onCreate reads the intent's MIME type, and only image
 * types go on. The details load asynchronously and come back on the main thread, where
 * gotoNextEdit picks the destination; subclasses override it. Any other type, or a failure while
 * resolving, sends the user to the home screen.
 */
package com.ss.android.bling.called;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.bling.BlingActivity;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.utils.MediaInfo;
import com.ss.android.bling.utils.MediaUtils;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 外部调用编辑topic
 */

public class OutBlingActivity extends BaseActivity{
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_bling);

        initView();

        Intent intent = getIntent();
        String type = intent.getType();
        if (type != null && type.startsWith("image/")) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // Some senders put the image in the stream extra and others in the intent data, so the
            // data is the fallback.
            if(uri == null)
                uri = intent.getData();
            // Update UI to reflect image being shared
            image.setImageURI(uri);
            // This catch covers errors thrown while the lookup is being set up; errors raised
            // later arrive in the subscriber's error handler instead.
            try {
                MediaUtils.fillMediaInfo(this, MediaUtils.getMediaInfo(this, uri))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(mediaInfo -> {
                            gotoNextEdit(mediaInfo);
                            finish();
                        }, throwable -> {
                            throwable.printStackTrace();
                            MainActivity.goToHome(this);
                        });
            } catch (Exception e) {
                Toast.makeText(this, "图片解析失败", Toast.LENGTH_LONG).show();
                MainActivity.goToHome(this);
                e.printStackTrace();
            }
        } else{
            Toast.makeText(this, "我是不知道你是怎么进入，但是你不能在进入了～", Toast.LENGTH_LONG).show();
            MainActivity.goToHome(this);
        }
    }

    /**
     * Opens BlingActivity with the resolved media and the source tag "outside"; subclasses
     * override this to change where shared images go.
     */
    protected void gotoNextEdit(MediaInfo mediaInfo) {
        BlingActivity.newInstance(this, mediaInfo, "outside", null);
    }

    private void initView() {
        image = findViewById(R.id.image);
    }

}
