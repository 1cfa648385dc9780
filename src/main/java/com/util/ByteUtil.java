/*
 * Compares two byte arrays by content, with null equal only to null.
 */
package com.util;

public final class ByteUtil {

    private static final LogTag TAG = Log2.newTag(ByteUtil.class, 579084763);

    private ByteUtil() {
        // non-instantiable
    }

    public static boolean bytesEqual(final byte[] a, final byte[] b) {
        // The same reference, including both null, counts as equal.
        if (a == b) {
            return true;
        } else if ((a == null && b != null) || (a != null && b == null)) {
            return false;
        } else if (a.equals(b)) {
            return true;
        } else if (a.length != b.length) {
            return false;
        }
        // Lengths match here, so each index is valid in both arrays.
        for (int i = 0; i < a.length; ++i) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

}
