// Stand-in for Tencent LiteAV's TXLiveBaseListener (served only with native libraries that cannot load on the JVM).
package com.tencent.rtmp;

public abstract class TXLiveBaseListener {

    public void onUpdateNetworkTime(int errCode, String errMsg) {
    }
}
