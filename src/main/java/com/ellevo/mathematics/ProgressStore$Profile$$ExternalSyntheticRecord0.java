/*
 * Folds a seed and two nullable objects' hash codes together, multiplying by 31 before each
 * addition.
 */
package com.ellevo.mathematics;

public final class ProgressStore$Profile$$ExternalSyntheticRecord0 {
    public static int m(int seed, Object x, Object y) {
        seed = seed * 31 + ((x != null) ? x.hashCode() : 0);
        return seed * 31 + ((y != null) ? y.hashCode() : 0);
    }
}
