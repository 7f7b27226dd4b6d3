/*
 * Schema action like GotoEditor, but it also stores the schema's section value and sets the shared
 * target to BLING_ACTIVITY before opening the picker.
 */
package com.ss.android.bling.schema.Actions;

import android.content.Context;
import android.net.Uri;

import com.ss.android.bling.picker.PickImgActivity;
import com.ss.android.bling.picker.bean.Bucket;
import com.ss.android.bling.schema.internal.Action;
import com.ss.android.bling.schema.internal.Param;
import com.ss.android.bling.utils.ActivityMapper;

public class GotoEffect extends Action {
    @Override
    public boolean act(Context context, String schema, Param params) {

        String section = Uri.parse(schema).getQueryParameter("section");

        // This overwrites any earlier value, for example one left by GotoCamera, and stores null
        // if the section is absent.
        ActivityMapper.SEL_EFFECT = section;

        /**
         * 下文将会直接跳转到EffectActivity
         * */
        ActivityMapper.TO_ACTIVITY = ActivityMapper.BLING_ACTIVITY;

        /**
         * 打开Picker界面
         * */
        PickImgActivity.newInstance(context,
                Bucket.ALL_IMG_ID,
                Bucket.ALL_IMG_FOLDER,
                "push");
        return true;

    }
}
