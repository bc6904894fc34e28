package com.sysazo.animefans.pics;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
