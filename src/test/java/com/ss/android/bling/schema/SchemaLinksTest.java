package com.ss.android.bling.schema;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.picker.PickImgActivity;
import com.ss.android.bling.picker.bean.Bucket;
import com.ss.android.bling.schema.Actions.OpenCameraActivity;
import com.ss.android.bling.stub.StubServer;
import com.ss.android.bling.utils.ActivityMapper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each luna:// link opens the home, then its own screen with the choices it carries; any other
 * path only the home; a launch without a link closes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemaLinksTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once before any test in the class; no handle to it is kept here.
        StubServer.startForApp();
    }

    @Test
    public void eachLinkOpensItsRoute() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(screens(MainActivity.class, PickImgActivity.class), follow(app, "luna://effect?section=hot"));
        // The effect link's section query value ends up in SEL_EFFECT and its target screen in
        // TO_ACTIVITY.
        assertEquals("hot", ActivityMapper.SEL_EFFECT);
        assertEquals(ActivityMapper.BLING_ACTIVITY, ActivityMapper.TO_ACTIVITY);

        assertEquals(screens(MainActivity.class, PickImgActivity.class), follow(app, "luna://editor"));
        assertEquals(ActivityMapper.EDITOR_ACTIVITY, ActivityMapper.TO_ACTIVITY);

        assertEquals(screens(MainActivity.class, OpenCameraActivity.class), follow(app, "luna://camera?section=new"));
        // The camera link overwrites the section the effect link left behind.
        assertEquals("new", ActivityMapper.SEL_EFFECT);

        assertEquals(screens(MainActivity.class), follow(app, "luna://followers"));

        SchemaActivity noLink = Robolectric.buildActivity(SchemaActivity.class,
                new Intent(app, SchemaActivity.class)).create().get();
        assertTrue(noLink.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Opens the link as a browser would and returns the screens started, in order. */
    private static List<String> follow(Application app, String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Fails early if the manifest's filters send the browsable VIEW intent anywhere but
        // SchemaActivity.
        assertEquals(SchemaActivity.class.getName(), view.resolveActivity(app.getPackageManager()).getClassName());
        SchemaActivity schema = Robolectric.buildActivity(SchemaActivity.class, view).create().get();
        assertTrue(schema.isFinishing());
        List<String> started = new ArrayList<>();
        // Drains the started-activity queue until it is empty, so nothing from this link is left
        // over for the next call.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent().getClassName());
            if (PickImgActivity.class.getName().equals(i.getComponent().getClassName())) {
                // Any picker opened from a link shows the all-images bucket and is tagged as
                // coming from push.
                assertEquals(Bucket.ALL_IMG_ID, i.getStringExtra("bucket_id"));
                assertEquals("push", i.getStringExtra("from"));
            }
        }
        // The last screen opened comes out first.
        Collections.reverse(started);
        return started;
    }

    private static List<String> screens(Class<?>... classes) {
        List<String> names = new ArrayList<>();
        for (Class<?> c : classes) {
            names.add(c.getName());
        }
        return names;
    }
}
