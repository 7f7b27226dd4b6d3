/*
 * Holds integer ids for screens and effects, along with mutable static state: the screen to open
 * after an image is picked, a shared object and the selected effect. disPatchDealingActivity
 * records an analytics event, fills in the media info asynchronously, and then, on the main
 * thread, opens either the Bling screen or the editor according to TO_ACTIVITY. That state is
 * process-wide, so whatever value was last set is the one used.
 */
package com.ss.android.bling.utils;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.ss.android.bling.analytics.AnalyticKit;
import com.ss.android.bling.bling.BlingActivity;
import com.ss.android.bling.editor.EditorNavUtils;
import com.ss.android.bling.ui.base.BaseActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ActivityMapper {

    public static final int MAIN_ACTIVITY = 0x01000000;

    public static final int BLING_ACTIVITY = 0x01000001;

    public static final int EDITOR_ACTIVITY = 0x01000002;

    public static final int PICKER_ACTIVITY = 0x01000003;

    public static final int REQ_TAKE_PHOTO = 0x201;

    public static final int MAGIC_WORD = 0x00;

    public static final int ART_FILTER = 0x01;

    public static final int CON_STICKER = 0x02;

    public static final String SHARE_IMG = "image";

    public static final int UNDIFIED_ACTIVITY = -1;

    public static final String UNDIFIED_EFFECT = "undefined";

    /**
     * 记录从挑图页后需要跳转的界面
     */
    public static int TO_ACTIVITY = UNDIFIED_ACTIVITY;

    public static Object shareObj = null;

    /**
     * 选中效果
     */
    public static String SEL_EFFECT = UNDIFIED_EFFECT;

    /**
     * TO_ACTIVITY is read when the filled media info arrives, not when this is called, so a change
     * made in between still decides the destination.
     */
    public static void disPatchDealingActivity(final BaseActivity activity, MediaInfo mediaInfo, String fromOpenClick,Pair<View, String> pairs) {
        AnalyticKit.home("chooseImage");
        MediaUtils.fillMediaInfo(activity, mediaInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MediaInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, the user sees only a toast and no screen is opened.
                        Toast.makeText(activity, "获取文件信息失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(MediaInfo mediaInfo) {
                        // UNDIFIED_ACTIVITY falls through to the Bling screen, so an unset target
                        // opens Bling. MAIN_ACTIVITY, PICKER_ACTIVITY and any other value open
                        // nothing.
                        switch (TO_ACTIVITY) {
                            case UNDIFIED_ACTIVITY:
                            case BLING_ACTIVITY:
                                BlingActivity.newInstance(activity,mediaInfo,fromOpenClick,pairs);
                                break;
                            case EDITOR_ACTIVITY:
                                EditorNavUtils.gotoEditor(activity, mediaInfo,fromOpenClick,pairs);
                                break;
                        }

                    }
                });
    }
}
