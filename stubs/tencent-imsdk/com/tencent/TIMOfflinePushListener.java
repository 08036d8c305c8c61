// Stand-in for Tencent IM SDK 4.x's TIMOfflinePushListener (not served for the JVM: native library).
package com.tencent;

public interface TIMOfflinePushListener {

    void handleNotification(TIMOfflinePushNotification notification);
}
