/*
 * Checks BeanManager's process-wide registry. A key injected in App scope shadows the same key in
 * Session scope. Inject and replace call onCreate, while replace and removeAll call onDestroy.
 * Duplicate, missing and unknown keys raise IllegalStateException, or give null through opt. Each
 * AbsSingletonBean class allows one live instance until its bean is destroyed. Each test removes
 * the scopes it filled, because the manager outlives the test.
 */
package lorriren.presentation;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import solid.infrastructure.AbsBean;
import solid.infrastructure.AbsSingletonBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules start-up rests on: scopes, duplicates and missing keys. Runs without the app's App.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeanManagerTest {

    /**
     * Counts lifecycle calls, so each test can check that every bean was created or destroyed
     * exactly once.
     */
    private static class CountingBean extends AbsBean {
        int created;
        int destroyed;

        @Override
        public void onCreate() {
            created++;
        }

        @Override
        public void onDestroy() {
            destroyed++;
        }
    }

    private static class OneSingleton extends AbsSingletonBean {
    }

    private static class OtherSingleton extends AbsSingletonBean {
    }

    /**
     * The same instance serves every test, so beans left in a scope would break later tests.
     */
    private final BeanManager beans = BeanManager.getInstance();

    @Test
    public void earlierScopeWinsUntilItIsCleared() {
        CountingBean app = new CountingBean();
        CountingBean session = new CountingBean();
        // Session is injected first and App second, yet App must still win the lookup below.
        beans.inject(BeanManager.BeanScope.Session, "scoped", session);
        beans.inject(BeanManager.BeanScope.App, "scoped", app);
        assertSame(app, beans.get("scoped"));

        // Clearing App destroys its bean and makes the Session bean visible under the same key.
        beans.removeAll(BeanManager.BeanScope.App);
        assertEquals(1, app.destroyed);
        assertSame(session, beans.get("scoped"));
        beans.removeAll(BeanManager.BeanScope.Session);
    }

    @Test
    public void duplicatesAndMissingKeysAreErrors() {
        CountingBean first = new CountingBean();
        beans.inject(BeanManager.BeanScope.App, "dup", first);
        // Injecting a bean calls its onCreate once.
        assertEquals(1, first.created);
        try {
            beans.inject(BeanManager.BeanScope.App, "dup", new CountingBean());
            fail("a duplicate key must be refused");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("dup"));
        }
        // The refused duplicate leaves the first bean registered and alive.
        assertSame(first, beans.get("dup"));

        CountingBean second = new CountingBean();
        // Replacing a key creates the new bean and destroys the old one, once each.
        beans.replace(BeanManager.BeanScope.App, "dup", second);
        assertEquals(1, second.created);
        assertEquals(1, first.destroyed);
        try {
            beans.replace(BeanManager.BeanScope.App, "never", new CountingBean());
            fail("replacing a missing key must be refused");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("never"));
        }
        // opt gives null for an unknown key, while get throws for it.
        assertNull(beans.opt("never"));

        beans.removeAll(BeanManager.BeanScope.App);
        assertNull(beans.opt("dup"));
        try {
            beans.get("dup");
            fail("a missing bean must be an error");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("bean dup not exist"));
        }
    }

    @Test
    public void eachSingletonClassHasOneInstanceUntilItIsDestroyed() {
        OneSingleton one = new OneSingleton();
        // A live instance of another singleton class does not block this one.
        new OtherSingleton();
        try {
            new OneSingleton();
            fail("a second live instance must be refused");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("singleton"));
        }

        beans.inject(BeanManager.BeanScope.App, "one", one);
        // Destroying the registered instance frees its class, so a new OneSingleton is accepted
        // below.
        beans.removeAll(BeanManager.BeanScope.App);
        beans.inject(BeanManager.BeanScope.App, "one", new OneSingleton());
        beans.removeAll(BeanManager.BeanScope.App);
    }
}
