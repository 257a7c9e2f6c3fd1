/*
 * Declares an empty final class with no fields or methods.
 */
package com.ellevo.mathematics;

public final class MainActivity$MathView$$ExternalSyntheticBackport3 {}
