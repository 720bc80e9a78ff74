package com.ralletec.RugbyTry;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
