// Stand-in for Tencent IM SDK's V2TIMElem (not served for the JVM: native library).
package com.tencent.imsdk.v2;

public class V2TIMElem {

    private V2TIMElem nextElem;

    public V2TIMElem getNextElem() {
        return nextElem;
    }

    public void appendElem(V2TIMElem elem) {
        V2TIMElem last = this;
        while (last.nextElem != null) {
            last = last.nextElem;
        }
        last.nextElem = elem;
    }
}
