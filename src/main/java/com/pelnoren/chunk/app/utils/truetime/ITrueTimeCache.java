/*
 * Storage contract for SNTP sync results: the SNTP time, request statistics, boot time and device
 * uptime. clearTrueTime resets them.
 */
package com.pelnoren.chunk.app.utils.truetime;

public interface ITrueTimeCache {

    void clearTrueTime();

    void setTrueTimeSNTP(long trueTimeSNTP);

    long getTrueTimeSNTP();

    void setTrueTimeStatisticsRequestTimeElapsed(long trueTimeStatisticsRequestTimeElapsed);

    void setTrueTimeStatisticsOriginateTime(long trueTimeStatisticsOriginateTime);

    void setTrueTimeStatisticsRequestTime(long trueTimeStatisticsRequestTime);

    void setTrueTimeBootTime(long trueTimeBootTime);

    long getTrueTimeBootTime();

    void setTrueTimeDeviceUPTime(long trueTimeDeviceUPTime);

    long getTrueTimeDeviceUPTime();


}
