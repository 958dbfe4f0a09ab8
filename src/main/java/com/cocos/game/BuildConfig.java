package com.cocos.game;

public final class BuildConfig {
    /** This build obfuscates nothing. */
    public static final boolean OBFUSCATION = false;
}
