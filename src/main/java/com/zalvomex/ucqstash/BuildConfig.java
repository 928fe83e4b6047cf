package com.zalvomex.ucqstash;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
