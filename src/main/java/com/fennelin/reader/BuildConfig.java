package com.fennelin.reader;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
