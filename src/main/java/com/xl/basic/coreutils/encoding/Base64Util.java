/*
 * Turns bytes into hex text, two digits per byte, in upper or lower case.
 */
package com.xl.basic.coreutils.encoding;

public class Base64Util {

    private static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();
    private static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();

    /**
     * The bytes as hex digits: lowerCase 1 gives lower-case digits, any other value upper-case.
     */
    public static String encodeToHexString(byte[] bytes, int lowerCase) {
        char[] digits = lowerCase == 1 ? HEX_LOWER : HEX_UPPER;
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign bits the shift carries in, so byte 0xAB (-85) gives A then
            // B, or a then b.
            out[i * 2] = digits[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = digits[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
