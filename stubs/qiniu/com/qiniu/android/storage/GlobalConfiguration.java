// Stand-in for Qiniu Android SDK 8.x's GlobalConfiguration (Maven Central serves only 7.5.2, whose API does not fit).
package com.qiniu.android.storage;

public class GlobalConfiguration {

    private static final GlobalConfiguration INSTANCE = new GlobalConfiguration();

    public boolean enableHttp3 = false;

    public static GlobalConfiguration getInstance() {
        return INSTANCE;
    }
}
