package solid.util;

/**
 * The type Longs.
 */
public final class Longs {

    private Longs() {
    }

    /**
     * Parses s in the given radix; null or text that is not a number gives def.
     */
    public static long parse(String s, int radix, long def) {
        if (s == null) {
            return def;
        }
        try {
            // An empty string, or a radix outside 2..36, also throws NumberFormatException and so
            // gives def.
            return Long.parseLong(s, radix);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
