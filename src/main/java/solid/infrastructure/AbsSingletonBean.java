package solid.infrastructure;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The type Abs singleton bean.
 */
public abstract class AbsSingletonBean extends AbsBean {

    /**
     * The subclasses that have a live instance: each subclass may have one at a time.
     */
    private static final Set<Class<?>> sCreated = Collections.synchronizedSet(new HashSet<Class<?>>());

    /**
     * Instantiates a new Abs singleton bean.
     */
    public AbsSingletonBean() {
        // Second construction of the same subclass fails fast, until the first one is destroyed.
        if (!sCreated.add(getClass())) {
            throw new IllegalStateException("You must not call constructor of " + getClass() + ", it should be a singleton");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sCreated.remove(getClass());
    }
}
