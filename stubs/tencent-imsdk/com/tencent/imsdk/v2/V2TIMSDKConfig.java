// Stand-in for Tencent IM SDK's V2TIMSDKConfig (not served for the JVM: native library).
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {

    private int logLevel;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
