// Stand-in for Tencent IM SDK 4.x's TIMOfflinePushNotification (not served for the JVM: native library).
package com.tencent;

public class TIMOfflinePushNotification {

    private String content;
    private byte[] ext;

    public String getContent() {
        return content;
    }

    public byte[] getExt() {
        return ext;
    }
}
