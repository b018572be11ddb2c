package com.quadera;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
