// Stand-in for the Baidu Map SDK's VersionInfo (not served by Maven Central).
package com.baidu.mapapi;

public class VersionInfo {

    static final String VERSION = "stand-in";

    public static String getApiVersion() {
        return VERSION;
    }
}
