package com.sylelix.dbf;

/**
 * Byte helpers for DBF values.
 */
class DBFUtil {

    /**
     * Returns the bytes without their leading spaces; all spaces give an empty array.
     */
    static byte[] trimLeftSpaces(byte[] bytes) {
        int i = 0;
        while (i < bytes.length && bytes[i] == ' ')
            i++;
        byte[] result = new byte[bytes.length - i];
        System.arraycopy(bytes, i, result, 0, result.length);
        return result;
    }

    static boolean contains(byte[] bytes, byte b) {
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == b)
                return true;
        }
        return false;
    }

    /**
     * Returns exactly length bytes: the value cut to length, or padded with spaces on the right
     * (text) or on the left (numbers).
     */
    static byte[] pad(byte[] value, int length, boolean left) {
        byte[] result = new byte[length];
        java.util.Arrays.fill(result, (byte) ' ');
        int n = Math.min(value.length, length);
        System.arraycopy(value, 0, result, left ? length - n : 0, n);
        return result;
    }
}
