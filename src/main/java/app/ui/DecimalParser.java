/*
 * Parses digit runs inside a char array into BigDecimal, long or int without building a String
 * first. parseLong splits its digits into a leading part and a trailing nine-digit part, each read
 * by parseDigits, which unrolls its loop for one to nine digits.
 */
package app.ui;

import java.math.BigDecimal;

/**
 * Helper class that provides fast methods for parsing subsections of given character digits
 * into BigDecimal, long and int.
 */
public final class DecimalParser {

    /**
     * Digits of Long.MIN_VALUE without the sign.
     */
    public static final String MIN_VALUE_DIGITS = String.valueOf(Long.MIN_VALUE).substring(1);

    /**
     * Digits of Long.MAX_VALUE.
     */
    public static final String MAX_VALUE_DIGITS = String.valueOf(Long.MAX_VALUE);

    /**
     * On failure the original exception is replaced by one that quotes the offending text.
     */
    public static BigDecimal parseBigDecimal(char[] chars, final int offset, final int length) {
        try {
            return new BigDecimal(chars, offset, length);
        } catch (NumberFormatException e) {
            String substring = new String(chars, offset, length);
            throw new NumberFormatException("Value \"" + substring
                    + "\" can not be represented as BigDecimal");
        }
    }

    /**
     * Expects more than nine digits and a leading part that fits an int; e.g. "12345678901" gives
     * high 12 and low 345678901, so 12 * 1000000000 + 345678901 = 12345678901.
     */
    public static long parseLong(char[] digits, final int offset, final int length) {
        int highLength = length - 9;
        int high = parseDigits(digits, offset, highLength);
        int low = parseDigits(digits, offset + highLength, 9);
        return high * 1000000000L + low;
    }

    /**
     * Callers must pass ASCII digits only; e.g. length 8 reads five digits, moves offset by 4
     * leaving length 4, then adds three more.
     */
    public static int parseDigits(final char[] digits, int offset, int length) {
        int num;

        num = digits[offset] - '0';
        if (length > 4) {
            num = (num * 10) + (digits[offset + 1] - '0');
            num = (num * 10) + (digits[offset + 2] - '0');
            num = (num * 10) + (digits[offset + 3] - '0');
            num = (num * 10) + (digits[offset + 4] - '0');
            offset += 4;
            length -= 4;
            if (length > 4) {
                num = (num * 10) + (digits[offset + 1] - '0');
                num = (num * 10) + (digits[offset + 2] - '0');
                num = (num * 10) + (digits[offset + 3] - '0');
                num = (num * 10) + (digits[offset + 4] - '0');
                return num;
            }
        }
        if (length > 1) {
            num = (num * 10) + (digits[offset + 1] - '0');
            if (length > 2) {
                num = (num * 10) + (digits[offset + 2] - '0');
                if (length > 3) {
                    num = (num * 10) + (digits[offset + 3] - '0');
                }
            }
        }
        return num;
    }

}
