package com.ellevo.mathematics;

public final class ProgressStore$$ExternalSyntheticBackport0 {}
