package solid.util;

/**
 * The type Hex utils.
 */
public final class HexUtils {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtils() {
    }

    /**
     * Two lower-case hex digits per byte, high nibble first; {0x0f, (byte) 0xa0} gives "0fa0".
     */
    public static String fromBytes(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a negative byte into 0..255, so (byte) 0xa0 becomes 160 and each
            // nibble indexes 0..15.
            int b = bytes[i] & 0xff;
            chars[i * 2] = DIGITS[b >>> 4];
            chars[i * 2 + 1] = DIGITS[b & 0x0f];
        }
        return new String(chars);
    }
}
