/*
 * Hex helpers: a lowercase digit table for writing hex, and a parser for one digit in either case.
 */
package app.util;

public class HexUtils {
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * With mask 0xFF this turns a signed byte into 0..255; for example, (byte) -1 gives 255.
     */
    public static int maskByte(byte b, int mask) {
        return b & mask;
    }

    /**
     * The value of one hex digit, either case, or -1 for any other character.
     */
    public static int hexDigit(char c) {
        if (c >= '0' && c <= '9') return c - '0';
        // For example, 'c' and 'C' both give 12.
        if (c >= 'a' && c <= 'f') return c - 'a' + 10;
        if (c >= 'A' && c <= 'F') return c - 'A' + 10;
        return -1;
    }
}
