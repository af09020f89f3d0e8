package com.dorvevia.xiaohua;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
