/*
 * A thin wrapper that takes the SchemaKit registered under "schema_kit" in BeanManager and
 * forwards action calls to it.
 */
package com.ss.android.bling.schema;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;

import com.ss.android.bling.schema.internal.SchemaKit;

import lorriren.presentation.BeanManager;

public class SchemaPresenter {

    /**
     * Looked up in the field initializer, so once for each presenter when it is constructed.
     */
    private SchemaKit schemaKit = (SchemaKit) BeanManager.getInstance().get("schema_kit");

    public SchemaPresenter(Activity activity){
    }

    public boolean action(Context context, String schema, Parcelable params){
        // SchemaActivity uses this result to choose between just finishing and opening the app.
        return schemaKit.action(context,schema,params);
    }
}
