/*
 * Single-method mapping from an F to a T.
 */
package solid.util;

public interface Function<F, T> {
    T apply(F f);
}
