/*
 * Named registry that drives each bean's lifecycle: put stores a bean and then calls onCreate,
 * replace swaps beans, and clear destroys every bean in insertion order before emptying the map.
 * Every method but size holds the registry's lock, so the lifecycle callbacks run under it.
 */
package solid.infrastructure;

import android.support.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

import solid.util.L;

/**
 * <p>管理app内部的Bean，按名字存放，保持加入顺序</p>
 */
public final class BeanRegistry {

    private static final String TAG = "BeanRegistry";

    private Map<String, Bean> beanMap = new LinkedHashMap<>(64);

    public synchronized void put(@NonNull String name, @NonNull Bean bean) {
        if (L.enable()) {
            L.i(TAG, "add bean: " + bean.getClass().getSimpleName());
        }

        // A duplicate name throws before anything is stored, so the registered bean stays.
        if (beanMap.containsKey(name)) {
            throw new IllegalStateException("bean " + name + " exist");
        }
        beanMap.put(name, bean);
        // onCreate runs only after the bean is mapped, so the registry already reports it while it
        // initialises.
        bean.onCreate();
    }

    public synchronized void replace(@NonNull String name, @NonNull Bean bean) {
        // A missing name throws before anything is stored.
        Bean old = beanMap.get(name);
        if (old == null) {
            throw new IllegalStateException("bean " + name + " not exist");
        }
        beanMap.put(name, bean);

        if (L.enable()) {
            L.i(TAG, "replace bean " + old.getClass().getSimpleName() + " with " + bean.getClass().getSimpleName());
        }

        // The old bean is destroyed only after the new one is mapped, and before the new one's
        // onCreate runs.
        old.onDestroy();
        bean.onCreate();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public synchronized <T extends Bean> T get(@NonNull String id) {
        // The unchecked cast is checked only where the caller assigns the result, so asking for
        // the wrong type fails there with ClassCastException.
        return (T) beanMap.get(id);
    }

    public synchronized boolean contains(@NonNull String id) {
        return beanMap.containsKey(id);
    }

    public synchronized void clear() {
        for (Bean bean : beanMap.values()) {
            bean.onDestroy();

            if (L.enable()) {
                L.i(TAG, "destroy bean: " + bean.getClass().getSimpleName());
            }
        }
        beanMap.clear();
    }

    public int size() {
        return beanMap.size();
    }
}
