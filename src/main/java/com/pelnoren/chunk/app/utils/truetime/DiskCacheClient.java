package com.pelnoren.chunk.app.utils.truetime;

import android.os.SystemClock;

import com.pelnoren.chunk.app.utils.LogUtil;

/**
 * 把SNTP结果经 {@link ITrueTimeCache} 存盘，进程重启后可直接使用；设备重启后快照作废
 * （SystemClock.elapsedRealtime() 从0重新计时，缓存的启动时长不再可用）。
 */
class DiskCacheClient {

    private ITrueTimeCache trueTimeCache;

    void enableCacheInterface(ITrueTimeCache trueTimeCache) {
        this.trueTimeCache = trueTimeCache;
    }

    void clearCachedInfo() {
        if (trueTimeCache != null) {
            trueTimeCache.clearTrueTime();
        }
    }

    //保存SNTP客户端当前的可信时间、对应的设备启动时长和开机时刻
    void cacheTrueTimeInfo(SntpClient sntpClient) {
        if (trueTimeCache == null) {
            LogUtil.i(TrueTime.TAG, "no cache interface set, not caching TrueTime info");
            return;
        }
        long cachedSntpTime = sntpClient.getCachedSntpTime();
        long cachedDeviceUptime = sntpClient.getCachedDeviceUptime();
        long bootTime = cachedSntpTime - cachedDeviceUptime;
        trueTimeCache.setTrueTimeBootTime(bootTime);
        trueTimeCache.setTrueTimeDeviceUPTime(cachedDeviceUptime);
        trueTimeCache.setTrueTimeSNTP(cachedSntpTime);
    }

    //保存本次请求的统计信息：可信时间、响应时的启动时长、请求耗时
    void cacheTrueTimeElapsedSinceRequest(long ntpTime, long deviceUptime, long elapsedNtpTime) {
        if (trueTimeCache == null) {
            return;
        }
        trueTimeCache.setTrueTimeStatisticsRequestTime(ntpTime);
        trueTimeCache.setTrueTimeStatisticsOriginateTime(deviceUptime);
        trueTimeCache.setTrueTimeStatisticsRequestTimeElapsed(elapsedNtpTime);
    }

    /**
     * 缓存存在且设备自缓存以来没有重启时为true；检测到重启时清掉旧快照。
     */
    boolean isTrueTimeCachedFromAPreviousBoot() {
        if (trueTimeCache == null || trueTimeCache.getTrueTimeBootTime() == 0
                || trueTimeCache.getTrueTimeSNTP() == 0) {
            return false;
        }
        long cachedDeviceUptime = trueTimeCache.getTrueTimeDeviceUPTime();
        // 启动时长比缓存时还小，说明设备已重启
        if (SystemClock.elapsedRealtime() < cachedDeviceUptime) {
            LogUtil.i(TrueTime.TAG, "device rebooted since TrueTime was cached, clearing the cache");
            clearCachedInfo();
            return false;
        }
        return true;
    }

    long getCachedDeviceUptime() {
        return trueTimeCache == null ? 0 : trueTimeCache.getTrueTimeDeviceUPTime();
    }

    long getCachedSntpTime() {
        return trueTimeCache == null ? 0 : trueTimeCache.getTrueTimeSNTP();
    }
}
