// Stand-in for Tencent MTA analytics' StatAppMonitor (not served by Maven Central).
package com.tencent.stat;

public class StatAppMonitor {

    private final String interfaceName;
    private long millisecondsConsume;
    private int returnCode;
    private long reqSize;
    private long respSize;
    private int resultType;

    public StatAppMonitor(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public void setMillisecondsConsume(long millisecondsConsume) {
        this.millisecondsConsume = millisecondsConsume;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public void setReqSize(long reqSize) {
        this.reqSize = reqSize;
    }

    public void setRespSize(long respSize) {
        this.respSize = respSize;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }
}
