/*
 * Schema action that sets the shared target to the editor and then opens the image picker on the
 * all-images view.
 */
package com.ss.android.bling.schema.Actions;

import android.content.Context;

import com.ss.android.bling.picker.PickImgActivity;
import com.ss.android.bling.picker.bean.Bucket;
import com.ss.android.bling.schema.internal.Action;
import com.ss.android.bling.schema.internal.Param;
import com.ss.android.bling.utils.ActivityMapper;

public class GotoEditor extends Action {
    @Override
    public boolean act(Context context, String schema, Param params) {

        /**
         * 下文将会直接跳转到EditActivity
         * */
        ActivityMapper.TO_ACTIVITY = ActivityMapper.EDITOR_ACTIVITY;

        /**
         * 打开Picker界面
         * */
        PickImgActivity.newInstance(context,
                Bucket.ALL_IMG_ID,
                Bucket.ALL_IMG_FOLDER,
                "push");
        // Returns true even though the picker is only started here, not finished.
        return true;

    }
}
