// Stand-in for Tencent IM SDK's V2TIMCallback (not served for the JVM: native library).
package com.tencent.imsdk.v2;

public interface V2TIMCallback {

    void onSuccess();

    void onError(int code, String desc);
}
