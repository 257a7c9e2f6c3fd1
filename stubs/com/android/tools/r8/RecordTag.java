// Stand-in for the base class that Android's R8 gives desugared records; no registry serves it.
// It holds nothing: each record declares its own equals, hashCode and toString.
package com.android.tools.r8;

public abstract class RecordTag {}
