package solid.util;

/**
 * Tells whether a value of type T is accepted.
 */
public interface Predicate<T> {
    /**
     * This is the only method, so a lambda can implement it.
     */
    boolean apply(T t);
}
