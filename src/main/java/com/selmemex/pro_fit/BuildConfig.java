package com.selmemex.pro_fit;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
