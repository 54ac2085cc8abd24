package com.norsanex;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.norsanex.kcc.storechanneling";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "androidmarket";
    public static final int VERSION_CODE = 50;
    public static final String VERSION_NAME = "3.8";
    public static final String appBuildType = "androidmarket";
}
