/*
 * Builds the SchemaKit: a "luna:/" prefix and one router whose routes pair path patterns with
 * ordered action lists.
 */
package com.ss.android.bling.schema;

import com.ss.android.bling.schema.Actions.GotoCamera;
import com.ss.android.bling.schema.Actions.GotoEditor;
import com.ss.android.bling.schema.Actions.GotoEffect;
import com.ss.android.bling.schema.Actions.GotoMain;
import com.ss.android.bling.schema.internal.Action;
import com.ss.android.bling.schema.internal.Router;
import com.ss.android.bling.schema.internal.SchemaKit;

public class SchemaInitializer {

    public static SchemaKit provideSchemaKit(){

        // One GotoMain instance is shared by all four routes and placed first in each route's
        // action list.
        Action gotoMain = new GotoMain();

        return new SchemaKit.Builder()
                //contral prefixs
                .prefix("luna:/")
                //contral parames
                .router(() -> true, new Router.Builder()
                        .route("^/effect$", gotoMain, new GotoEffect())
                        .route("^/editor",  gotoMain, new GotoEditor())
                        .route("^/camera",  gotoMain, new GotoCamera())

                        //Enter Main And Open HomeActivity
                        .route("^/.*", gotoMain)

                        .build())
                .build();
    }
}
