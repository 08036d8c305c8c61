/*
 * Keeps running totals of request count, elapsed time and timeouts in memory, moves them into the
 * app's key-value store in batches, and later posts the stored totals to the statistics API.
 * recordOwnSucceedRequest and recordOwnTimeoutRequest add to the atomic counters and then call
 * judgeWriteDiskCache, which flushes once 30 requests have built up and no sync is running.
 * syncStatisticsToServer reads the stored totals and sends count, timeouts and average time. Its
 * finish callback then clears the store and the isSyncing flag. The one shared instance comes from
 * ins().
 */
package com.pelnoren.chunk.app.tools.http;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 网络请求统计
 */

public final class HttpRequestStatistician {


    /**
     * volatile so that the unlocked read in ins() never sees a partly built instance.
     */
    private volatile static HttpRequestStatistician mInstance;

    /**
     * The counters are final fields declared further down. They start at zero here and are reset
     * only by writeDiskCache.
     */
    private HttpRequestStatistician() {
        requestTotalCount = new AtomicInteger(0);
        requestTotalTime = new AtomicLong(0);
        requestTimeoutCount = new AtomicInteger(0);
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two threads that both saw null from creating two instances.
     */
    public static HttpRequestStatistician ins() {
        if (mInstance == null) {
            synchronized (HttpRequestStatistician.class) {
                if (mInstance == null) {
                    mInstance = new HttpRequestStatistician();
                }
            }
        }
        return mInstance;
    }

    /**
     * 声音下载接口
     */
    public final String DOWNLOAD_API_NAME = "Spe/download/accompany";
    /**
     * 声音上传接口
     */
    public final String UPLOAD_API_NAME = "Spe/upload/production";

    /**
     * 网络请求自定义埋点标志位
     */
    public static final int FLAG_OWN = 1;

    /**
     * 网络请求自定义埋点标志位
     */
    public static final int FLAG_MTA = 2;

    /**
     * 网络请求自定义埋点标志
     */
    private volatile int modeFlags;


    // key:请求总数
    private final String KEY_TOTAL_COUNT = "request_statistician_total_count";
    // key:总用时时长间隔
    private final String KEY_TOTAL_TIME = "request_statistician_total_time";

    // key:timeout数量
    private final String KEY_TIMEOUT_COUNT = "request_statistician_timeout_count";

    private final AtomicInteger requestTotalCount;
    private final AtomicLong requestTotalTime;
    private final AtomicInteger requestTimeoutCount;

    void recordOwnSucceedRequest(long time) {
        requestTotalCount.incrementAndGet();
        requestTotalTime.addAndGet(time);
        judgeWriteDiskCache();
    }

    public void recordMTASucceedRequest(Context context, String interfaceName, int errNo, long errorCode, long time, long serverTimeMs) {
    }

    /**
     * A timeout adds to the total count and total time as well as to the timeout count, so the
     * later average covers both successes and timeouts.
     */
    void recordOwnTimeoutRequest(long time) {
        requestTotalCount.incrementAndGet();
        requestTotalTime.addAndGet(time);
        requestTimeoutCount.incrementAndGet();
        judgeWriteDiskCache();
    }

    public void recordMTAFailedRequest(Context context, String interfaceName, int errNo, long errorCode, long time, long serverTimeMs) {
    }

    /**
     * Replaces the whole value rather than adding a bit, so FLAG_OWN | FLAG_MTA must be passed
     * together to keep both.
     */
    public void setModeFlag(int flag) {
        modeFlags = flag;
    }

    public int getModeFlags() {
        return modeFlags;
    }

    /**
     * While a sync is running, the counters are not flushed here and keep growing past 30 until a
     * record call after the sync ends.
     */
    private void judgeWriteDiskCache() {
        // 超过30次缓存至硬盘
        if (requestTotalCount.get() >= 30 && !isSyncing) {
            writeDiskCache();
        }
    }

    /**
     * Each counter is read and cleared in one atomic step, then added to the stored totals.
     */
    public synchronized void writeDiskCache() {

        // 读取并清空
        int totalCount = requestTotalCount.getAndSet(0);
        long totalTime = requestTotalTime.getAndSet(0L);
        int timeoutCount = requestTimeoutCount.getAndSet(0);

        // The drained amounts are added to the stored ones, for example a stored count of 30 plus
        // 30 new gives 60. synchronized keeps two flushes from reading the same stored value and
        // losing one batch.
        XMLSPHelperExtend spHelper = HelperUtils.getHelperAppInstance();
        int localTotalCount = spHelper.getIValue(KEY_TOTAL_COUNT, 0);
        long localTotalTime = spHelper.getLValue(KEY_TOTAL_TIME, 0L);
        int localTimeoutCount = spHelper.getIValue(KEY_TIMEOUT_COUNT, 0);

        spHelper.setValue(KEY_TOTAL_COUNT, totalCount + localTotalCount);
        spHelper.setValue(KEY_TOTAL_TIME, totalTime + localTotalTime);
        spHelper.setValue(KEY_TIMEOUT_COUNT, timeoutCount + localTimeoutCount);
    }

    /**
     * Called only from the sync finish callback, after the stored totals have been sent.
     */
    private void clearDiskCache() {
        // 清空总缓冲值
        XMLSPHelperExtend spHelper = HelperUtils.getHelperAppInstance();
        spHelper.setValue(KEY_TOTAL_COUNT, 0);
        spHelper.setValue(KEY_TOTAL_TIME, 0l);
        spHelper.setValue(KEY_TIMEOUT_COUNT, 0);
    }

    // 是否正在同步
    private volatile boolean isSyncing;

    /**
     * A null context returns without touching isSyncing.
     */
    public void syncStatisticsToServer(Context context) {

        if (context == null) {
            return;
        }

        // Set before the store is read, so judgeWriteDiskCache stops adding to it until the finish
        // callback runs.
        isSyncing = true;

        // 读取硬盘
        XMLSPHelperExtend spHelper = HelperUtils.getHelperAppInstance();
        int totalCount = spHelper.getIValue(KEY_TOTAL_COUNT, 0);
        long totalTime = spHelper.getLValue(KEY_TOTAL_TIME, 0L);
        int timeoutCount = spHelper.getIValue(KEY_TIMEOUT_COUNT, 0);

        // Both totals must be positive, which also keeps the division below from dividing by zero.
        // The average uses whole-number division: 60 requests over 12000 time units send 200.
        if (totalCount > 0 && totalTime > 0) {

            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                    .interfaceName("/api/statistics/api")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .param("totalNum", String.valueOf(totalCount))
                    .param("timeoutNum", String.valueOf(timeoutCount))
                    .param("averageResponseTime", String.valueOf(totalTime / totalCount))
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .httpFinishListener(new HttpRequestBuilder.IHttpFinishListener() {
                        @Override
                        public boolean onFinish() {

                            // 同步完毕后,清除硬盘缓存的值
                            clearDiskCache();

                            // Cleared after the store is reset, so automatic flushes resume on an
                            // empty store.
                            isSyncing = false;

                            return true;
                        }
                    })
                    .isShowToast(false)
                    .buildOwn()
                    .enqueue();
        } else {
            // 没有需要同步的数据
            isSyncing = false;
        }
    }


}
