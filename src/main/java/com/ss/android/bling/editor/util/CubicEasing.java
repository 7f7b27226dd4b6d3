package com.ss.android.bling.editor.util;

/**
 * CubicEasing
 */

public final class CubicEasing {

    /**
     * Easing equation function for a cubic (t^3) easing in: accelerating from zero velocity.
     *
     * @param t Current time (in frames, milliseconds, etc.)
     * @param b Starting value
     * @param c Change needed in value
     * @param d Expected easing duration (in frames, milliseconds, etc.)
     * @return The correct value
     */
    public static float easeIn(float t, float b, float c, float d) {
        // t is normalised to 0..1 in place, so t=d gives b+c and t=d/2 gives b+c/8.
        return c * (t /= d) * t * t + b;
    }

    /**
     * Easing equation function for a cubic (t^3) easing out: decelerating from zero velocity.
     *
     * @param t Current time (in frames, milliseconds, etc.)
     * @param b Starting value
     * @param c Change needed in value
     * @param d Expected easing duration (in frames, milliseconds, etc.)
     * @return The correct value
     */
    public static float easeOut(float t, float b, float c, float d) {
        // Shifts t into -1..0, so the curve is steep at the start and flat at t=d.
        return c * ((t = t / d - 1) * t * t + 1) + b;
    }

    /**
     * Easing equation function for a cubic (t^3) easing in/out: acceleration until halfway, then deceleration.
     *
     * @param t Current time (in frames, milliseconds, etc.)
     * @param b Starting value
     * @param c Change needed in value
     * @param d Expected easing duration (in frames, milliseconds, etc.)
     * @return The correct value
     */
    public static float easeInOut(float t, float b, float c, float d) {
        // t is scaled to 0..2; the first half is a cubic ease-in reaching b+c/2 at t=1.
        if ((t /= d / 2.0f) < 1.0f) {
            return c / 2 * t * t * t + b;
        } else {
            // The second half is the mirrored ease-out over t-2 in -1..0, ending at b+c.
            return c / 2 * ((t -= 2) * t * t + 2) + b;
        }
    }
}
