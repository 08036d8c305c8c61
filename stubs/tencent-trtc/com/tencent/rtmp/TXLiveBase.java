// Stand-in for Tencent LiteAV's TXLiveBase (served only with native libraries that cannot load on the JVM): network time is taken from this device's clock.
package com.tencent.rtmp;

public class TXLiveBase {

    private static volatile TXLiveBaseListener sListener;
    private static volatile boolean sTimeUpdated;

    public static void setLogLevel(int level) {
    }

    public static void setListener(TXLiveBaseListener listener) {
        sListener = listener;
    }

    /** Returns 0 when the update started; the result reaches the listener. */
    public static int updateNetworkTime() {
        sTimeUpdated = true;
        final TXLiveBaseListener listener = sListener;
        if (listener != null) {
            new Thread(() -> listener.onUpdateNetworkTime(0, ""), "TXLiveBase-ntp").start();
        }
        return 0;
    }

    /** Milliseconds since the epoch, or 0 before any update. */
    public static long getNetworkTimestamp() {
        return sTimeUpdated ? System.currentTimeMillis() : 0L;
    }
}
