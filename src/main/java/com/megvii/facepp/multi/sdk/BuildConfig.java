package com.megvii.facepp.multi.sdk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.megvii.facepp.multi.sdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String COMMITID = "79deb97c168147ea859e11e866abc58296aab771";
    public static final String BUILDTIME = "20210108192501";
    public static final String VERSION = "54";
}
