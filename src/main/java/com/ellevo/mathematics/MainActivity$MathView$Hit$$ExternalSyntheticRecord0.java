/*
 * Combines the hash codes of two objects that may be null, counting null as 0: x's hash times 31,
 * plus y's hash.
 */
package com.ellevo.mathematics;

public final class MainActivity$MathView$Hit$$ExternalSyntheticRecord0 {
    public static int m(Object x, Object y) {
        return ((x != null) ? x.hashCode() : 0) * 31 + ((y != null) ? y.hashCode() : 0);
    }
}
