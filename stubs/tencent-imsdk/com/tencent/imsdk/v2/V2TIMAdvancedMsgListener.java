// Stand-in for Tencent IM SDK's V2TIMAdvancedMsgListener (not served for the JVM: native library).
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {

    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}
