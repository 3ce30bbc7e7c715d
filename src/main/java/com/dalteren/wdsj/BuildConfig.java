package com.dalteren.wdsj;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
