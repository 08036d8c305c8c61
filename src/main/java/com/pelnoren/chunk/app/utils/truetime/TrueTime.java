/*
 * Computes a trusted wall-clock time from one SNTP result and the monotonic elapsed-realtime
 * clock, so changing the device clock does not affect it. Builder-style setters on the single
 * instance store the network limits in static fields. initialize asks the SNTP client for time,
 * caches the result through the disk cache client and then calls the optional callback.
 * currentTimeMillis adds the realtime elapsed since the snapshot to the cached SNTP time. It
 * prefers the in-memory SNTP values and falls back to the disk cache. Set the cache and limits
 * before initialize, because requestTime reads them when it is called.
 */
package com.pelnoren.chunk.app.utils.truetime;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.utils.LogUtil;

import java.io.IOException;
import java.util.Locale;

/**
 * 系统时间可以被修改，故使用TrueTime。
 * {@link TrueTime} 是一个使用简单网络时间协议（SNTP）获取可信时间的类。
 * <p>
 * 建议调用{@link TrueTime#build()}并调用{@link TrueTime#withSharedPreferencesCache(ITrueTimeCache)}或
 * {@link TrueTime#withCustomizedCache(ITrueTimeCache)}接口，如果有要求请设置{@link TrueTime#withConnectionTimeout(int)}，
 * 并调用{@link TrueTime#initialize()}或{@link TrueTime#initialize(IComplete)}。
 * <p>
 * 您可以使用{@link TrueTime#isInitialized()} 检查TrueTime是否可用。
 * <p>
 * 一旦TrueTime被初始化过，需要真实时间时，就可以使用{@link #currentTimeMillis()}替代{@link java.lang.System#currentTimeMillis()}。
 * <p>
 * 真实时间由缓存的SNTP时间加上 SystemClock.elapsedRealtime() 自缓存以来经过的时长在本地计算得出。
 */
public final class TrueTime {

    //标签
    protected static final String TAG = "TrueTime";

    /**
     * Every builder method returns this same object. The limits below are static, so they apply to
     * every request, whichever reference is used.
     */
    private static final TrueTime INSTANCE = new TrueTime();
    private static final DiskCacheClient DISK_CACHE_CLIENT = new DiskCacheClient();
    private static final SntpClient SNTP_CLIENT = new SntpClient();

    /**
     * The next four limits go to the SNTP client on each requestTime call, with the values they
     * hold at that moment.
     */
    private static float rootDelayMax = 100;//最大延时
    private static float rootDispersionMax = 100;//最大方差
    private static int serverResponseDelayMax = 750;//服务器返回最大延时毫秒数
    private static int udpSocketTimeoutInMillis = 30_000;//套接字超时时间
    /**
     * Per-instance host, read only by initialize(IComplete). withNtpHost replaces it.
     */
    private String ntpHost = "time.cloudflare.com";//NTP服务器host地址

    //一个真实的时间已经被初始化了吗？
    public static boolean isInitialized() {
        // True as soon as either source has a snapshot. A disk snapshot alone is enough, so a
        // later initialize does no network request.
        return SNTP_CLIENT.wasInitialized() || DISK_CACHE_CLIENT.isTrueTimeCachedFromAPreviousBoot();
    }

    //获取当前信任时间
    public static long currentTimeMillis() {
        // Returns 0 rather than throwing when nothing is cached, so callers must treat 0 as "time
        // unavailable".
        if (!isInitialized()) {
            return 0;
        }
        long time = 0;
        try {
            long cachedSntpTime = getCachedSntpTime();
            long cachedDeviceUptime = getCachedDeviceUptime();
            long deviceUptime = SystemClock.elapsedRealtime();
            // Example: cached SNTP time 1,000,000 at cached uptime 5,000 and current uptime 8,000
            // gives 1,003,000.
            time = cachedSntpTime + (deviceUptime - cachedDeviceUptime);
        } catch (IgnoreRuntimeException e) {
            BuglyManager.report(e);
        }
        return time;
    }

    //获取实例
    public static TrueTime build() {
        return INSTANCE;
    }

    //此方法会删掉之前保存的重启快照和信息，慎用
    public static void clearCachedInfo() {
        DISK_CACHE_CLIENT.clearCachedInfo();
    }

    //保存可信时间的快照信息
    static synchronized void saveTrueTimeInfoToDisk(long ntpTime,
                                                    long deviceUptime, long elapsedNtpTime) {
        // Writes a snapshot only after a successful SNTP request in this process. A state loaded
        // from disk alone is never written back.
        if (!SNTP_CLIENT.wasInitialized()) {
            LogUtil.i(TAG, "SNTP client not available. not caching TrueTime info in disk");
            return;
        }

        DISK_CACHE_CLIENT.cacheTrueTimeInfo(SNTP_CLIENT);
        DISK_CACHE_CLIENT.cacheTrueTimeElapsedSinceRequest(ntpTime,
                deviceUptime,
                elapsedNtpTime);
    }


    //从快照里获取系统启动时间
    private static long getCachedDeviceUptime() {
        // Uses the same source order as getCachedSntpTime, so both values in the sum come from one
        // snapshot.
        long deviceUptime = SNTP_CLIENT.wasInitialized() ? SNTP_CLIENT.getCachedDeviceUptime() :
                DISK_CACHE_CLIENT.getCachedDeviceUptime();
        if (deviceUptime == 0) {
            throw new IgnoreRuntimeException("expected device time from last boot to be cached. couldn't find it.");
        }
        return deviceUptime;
    }

    //从快照里获取服务时间
    private static long getCachedSntpTime() {
        long sntpTime = SNTP_CLIENT.wasInitialized() ? SNTP_CLIENT.getCachedSntpTime() :
                DISK_CACHE_CLIENT.getCachedSntpTime();
        if (sntpTime == 0) {
            throw new IgnoreRuntimeException("expected SNTP time from last boot to be cached. couldn't find it.");
        }
        return sntpTime;
    }


    //初始化信任时间
    public void initialize() throws IOException {
        initialize(null);
    }

    //初始化信任时间
    public void initialize(@Nullable IComplete iComplete) throws IOException {
        initialize(ntpHost, iComplete);
    }

    //使用缓存，与withCustomizedCache相同，请实现ITrueTimeCache接口
    public synchronized TrueTime withSharedPreferencesCache(@NonNull ITrueTimeCache iTrueTimeCache) {
        // Does exactly the same as withCustomizedCache. Both only hand the interface to the disk
        // cache client.
        DISK_CACHE_CLIENT.enableCacheInterface(iTrueTimeCache);
        return INSTANCE;
    }

    //使用缓存，外面有实现，请实现ITrueTimeCache接口
    public synchronized TrueTime withCustomizedCache(@NonNull ITrueTimeCache iTrueTimeCache) {
        DISK_CACHE_CLIENT.enableCacheInterface(iTrueTimeCache);
        return INSTANCE;
    }

    //设置超时时间，单位毫秒
    public synchronized TrueTime withConnectionTimeout(int udpSocketTimeoutInMillis) {
        // Static, so it takes effect from the next requestTime on.
        TrueTime.udpSocketTimeoutInMillis = udpSocketTimeoutInMillis;
        return INSTANCE;
    }

    /*
      设置NTP根延迟的容忍上限，默认值为100，设置的值大于当前值时打印警告。
     */
    public synchronized TrueTime withRootDelayMax(float rootDelayMax) {
        // Logs a warning only when the limit is raised, for example from the default 100 to 150.
        // Lowering it is silent, and the new value is stored either way.
        if (rootDelayMax > TrueTime.rootDelayMax) {
            String msg = String.format(Locale.getDefault(),
                    "The recommended max rootDelay value is %f. You are setting it at %f",
                    TrueTime.rootDelayMax,
                    rootDelayMax);
            LogUtil.w(TAG, msg);
        }

        TrueTime.rootDelayMax = rootDelayMax;
        return INSTANCE;
    }

    /*
      与 'withRootDelayMax' 类似，设置NTP根离散度的容忍上限，设置的值大于当前值时打印警告。
     */
    public synchronized TrueTime withRootDispersionMax(float rootDispersionMax) {
        if (rootDispersionMax > TrueTime.rootDispersionMax) {
            String msg = String.format(Locale.getDefault(),
                    "The recommended max rootDispersion value is %f. You are setting it at %f",
                    TrueTime.rootDispersionMax,
                    rootDispersionMax);
            LogUtil.w(TAG, msg);
        }

        TrueTime.rootDispersionMax = rootDispersionMax;
        return INSTANCE;
    }

    /*
      等待服务器发送响应的时间。
     */
    public synchronized TrueTime withServerResponseDelayMax(int serverResponseDelayMax) {
        TrueTime.serverResponseDelayMax = serverResponseDelayMax;
        return INSTANCE;
    }

    /*
      设置NTP主机地址，默认使用 time.cloudflare.com
     */
    public synchronized TrueTime withNtpHost(String ntpHost) {
        this.ntpHost = ntpHost;
        return INSTANCE;
    }


    /**
     * @param customNtpPool NTP主机地址
     * @throws IOException 网络连接NTP服务器问题
     */
    protected void initialize(String customNtpPool, @Nullable IComplete iComplete) throws IOException {
        // Returns early without calling iComplete, so a second call makes no network request.
        if (isInitialized()) {
            LogUtil.i(TAG, "TrueTime already initialized from previous boot/init");
            return;
        }
        //请求精准时间返回
        Pair<long[], long[]> longPair = requestTime(customNtpPool);
        // Only the second array of the pair is read. Index 0 is the NTP time, 1 the device uptime
        // and 2 the elapsed NTP time.
        long[] second = longPair.second;
        long ntpTime = second[0];
        long deviceUptime = second[1];
        long elapsedNtpTime = second[2];
        //保存此次返回的所有精准时间信息
        saveTrueTimeInfoToDisk(ntpTime, deviceUptime, elapsedNtpTime);

        // Runs only after the snapshot is saved. If requestTime throws IOException, nothing is
        // cached and the callback is skipped.
        if (iComplete != null) iComplete.onNtpSuccess(ntpTime, deviceUptime, elapsedNtpTime);

    }


    //请求精准时间返回
    Pair<long[], long[]> requestTime(String customNtpPool) throws IOException {
        return SNTP_CLIENT.requestTime(customNtpPool,
                rootDelayMax,
                rootDispersionMax,
                serverResponseDelayMax,
                udpSocketTimeoutInMillis);
    }

    //内部实现，请求保存精准时间的信息
    void cacheTrueTimeInfo(long[] params) {
        SNTP_CLIENT.cacheTrueTimeInfo(params);
    }

    public interface IComplete {
        void onNtpSuccess(long sntpTime, long deviceTime, long sntpElapsed);
    }

    /**
     * Unchecked, so the private getters can throw it without declaring it. currentTimeMillis
     * catches it and returns 0.
     */
    public final static class IgnoreRuntimeException extends RuntimeException {
        public IgnoreRuntimeException(String message) {
            super(message);
        }
    }
}
