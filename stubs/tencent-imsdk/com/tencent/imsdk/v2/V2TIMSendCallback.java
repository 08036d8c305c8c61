// Stand-in for Tencent IM SDK's V2TIMSendCallback (not served for the JVM: native library).
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {

    void onProgress(int progress);
}
