// Stand-in for Tencent IM SDK's V2TIMCustomElem (not served for the JVM: native library).
package com.tencent.imsdk.v2;

public class V2TIMCustomElem extends V2TIMElem {

    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
