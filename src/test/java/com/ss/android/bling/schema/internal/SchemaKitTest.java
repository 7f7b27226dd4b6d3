/*
 * Tests Router and SchemaKit without any app screen. Recording is an action that logs every Param
 * it receives and either calls next() or stops, always returning a fixed result. Routes are tried
 * in the order they were added, and the first whose pattern matches wins. The second test follows
 * a link through two routers and checks the action chain, the completion callback and the parsed
 * parameters.
 */
package com.ss.android.bling.schema.internal;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchemaKitTest {

    /** Records each call; calls next() when told to. */
    static class Recording extends Action {
        /**
         * When true, act hands control on to the next action of its route.
         */
        final boolean goOn;
        final boolean result;
        final List<Param> calls = new ArrayList<>();

        Recording(boolean goOn, boolean result) {
            this.goOn = goOn;
            this.result = result;
        }

        @Override
        public boolean act(Context context, String url, Param params) {
            calls.add(params);
            if (goOn) {
                next();
            }
            return result;
        }
    }

    @Test
    public void routesMatchWholePathsInOrderSoTheCatchAllMustStayLast() {
        Recording effect = new Recording(false, true);
        Recording any = new Recording(false, true);
        // The patterns are anchored, so /effects and /bling/effect miss the first route, and a
        // path without its leading slash matches neither.
        Router router = new Router.Builder().route(1, "^/effect$", effect).route(2, "^/.*", any).build();
        assertSame(effect, router.find("/effect").first.actions[0]);
        assertSame(any, router.find("/effects").first.actions[0]);
        assertSame(any, router.find("/bling/effect").first.actions[0]);
        assertNull(router.find("effect"));
        Router catchAllFirst = new Router.Builder().route(2, "^/.*", any).route(1, "^/effect$", effect).build();
        assertSame(any, catchAllFirst.find("/effect").first.actions[0]);
    }

    @Test
    public void actionRunsTheChainUntilAnActionStopsAndPassesTheLinksParams() {
        Recording first = new Recording(true, true);
        Recording second = new Recording(false, true);
        Recording never = new Recording(false, true);
        // The first router's condition returns false, so its catch-all never gets the link.
        SchemaKit kit = new SchemaKit.Builder().prefix("luna:/")
                .router(() -> false, new Router.Builder().route("^/.*", never).build())
                .router(() -> true, new Router.Builder()
                        .route("^/user/(\\d+)$", first, second, never)
                        .route("^/fail$", new Recording(false, false), never)
                        .build())
                .build();
        Context app = RuntimeEnvironment.getApplication();
        List<Boolean> completed = new ArrayList<>();

        // The text before the prefix is skipped. The query holds an encoded space, a repeated key,
        // a key with no value and a pair with two equals signs.
        assertTrue(kit.action(app, "see luna://user/42?tab=a%20b&flag&bad=1=2&tab=c#top", null,
                (url, succeed) -> completed.add(succeed)));
        assertEquals(Arrays.asList(true), completed);
        assertEquals(1, first.calls.size());
        // Both actions got the same Param object, and never is not reached because second does not
        // call next.
        assertSame(first.calls.get(0), second.calls.get(0));
        assertEquals(0, never.calls.size());
        Param param = second.calls.get(0);
        assertEquals(42, param.getInt("0"));
        assertEquals("a b", param.getString("tab"));
        // A repeated key gives its first value to getString and all its values, in order, to
        // getStringList. A bare key maps to an empty string, and a pair with two equals signs is
        // dropped.
        assertEquals(Arrays.asList("a b", "c"), param.getStringList("tab"));
        assertEquals("", param.getString("flag"));
        assertNull(param.getString("bad"));
        assertFalse(first.isGoNext());

        assertFalse(kit.action(app, "luna://fail", null));
        assertEquals(0, never.calls.size());
        // A non-digit id misses the only user route, so both action and match find nothing.
        assertFalse(kit.action(app, "luna://user/x"));
        assertNull(kit.match("luna://user/x"));
        assertEquals("7", kit.match("luna://user/7?tab=1").param.get("0"));
    }
}
