/*
 * Schema action that records the schema's section query value in shared state and then opens
 * OpenCameraActivity.
 */
package com.ss.android.bling.schema.Actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.bling.schema.internal.Action;
import com.ss.android.bling.schema.internal.Param;
import com.ss.android.bling.utils.ActivityMapper;

public class GotoCamera extends Action {
    @Override
    public boolean act(Context context, String schema, Param params) {

        // getQueryParameter returns null when the schema has no section, so a null is then stored.
        String section = Uri.parse(schema).getQueryParameter("section");
        ActivityMapper.SEL_EFFECT = section;

        Intent intent = new Intent(context, OpenCameraActivity.class);
        // Always reports the schema as handled.
        context.startActivity(intent);
        return true;
    }
}
