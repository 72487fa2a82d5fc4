package com.telvorio.rjxz;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
