package com.mivevan.analytical;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
