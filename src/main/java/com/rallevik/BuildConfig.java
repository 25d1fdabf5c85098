package com.rallevik;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
