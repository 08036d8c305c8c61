// Stand-in for Tencent TRTC SDK's TRTCStatistics (served only with native libraries that cannot load on the JVM).
package com.tencent.trtc;

public class TRTCStatistics {
    public int appCpu;
    public int systemCpu;
    public int rtt;
    public int upLoss;
    public int downLoss;
}
