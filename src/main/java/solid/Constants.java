/*
 * Holds a shared short animation duration; the private constructor blocks instantiation.
 */
package solid;

public final class Constants {
    public static final int ANIM_SHORT_DURATION = 150;

    private Constants() {
    }
}
