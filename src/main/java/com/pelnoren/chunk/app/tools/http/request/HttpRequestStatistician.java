/*
 * Collects request statistics in two ways: it hands per-request monitor reports to StatService,
 * and it keeps its own running totals of count, timeout count and elapsed time. The totals build
 * up in memory and, once the count reaches 30, are added onto the values stored through
 * XMLSPHelperExtend and then reset. syncStatisticsToServer later posts the stored totals and
 * clears them only after a successful response. The isSyncing flag, set for the whole upload,
 * stops memory from being flushed to disk in the meantime, so the numbers being uploaded are not
 * changed underneath it.
 */
package com.pelnoren.chunk.app.tools.http.request;

import android.content.Context;
import android.support.annotation.MainThread;

import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.tencent.stat.StatAppMonitor;
import com.tencent.stat.StatService;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 请求统计类 <br>
 * 1.在内存中统计请求量体数据，达到临界点时写入磁盘缓存 <br>
 * 2.将磁盘缓存的统计数据同步到服务器 <br>
 */
public class HttpRequestStatistician {
    //Own使用
    public static final int FLAG_OWN = 1;
    //TENCENT MTA使用
    public static final int FLAG_MTA = 1 << 1;

    //请求总次数
    private volatile int requestTotalCount;
    //请求超时总次数
    private volatile int requestTimeoutCount;
    //所有请求耗时总时间
    private volatile long requestTotalTime;

    //是否正在上传
    private volatile boolean isSyncing;

    /**
     * Storage keys for the three accumulated totals, shared by writeDiskCache, clearDiskCache and
     * syncStatisticsToServer.
     */
    private final String KEY_TOTAL_COUNT = "request_statistician_total_count";
    private final String KEY_TOTAL_TIME = "request_statistician_total_time";
    private final String KEY_TIMEOUT_COUNT = "request_statistician_timeout_count";

    //流量下载API
    public final String DOWNLOAD_API_NAME = "Spe/download/accompany";
    //流量上传API
    public final String UPLOAD_API_NAME = "Spe/upload/production";

    //统计模式，OWN和MTA
    private volatile int modeFlags;

    /**
     * Volatile so that the double-checked locking in $() publishes a fully built instance to other
     * threads.
     */
    private volatile static HttpRequestStatistician mInstance;

    private HttpRequestStatistician() {
    }

    /**
     * Lazily creates the single shared instance. The lock is taken only while the instance is
     * still null.
     */
    public static HttpRequestStatistician $() {
        if (null == mInstance) {
            synchronized (HttpRequestStatistician.class) {
                if (null == mInstance) {
                    mInstance = new HttpRequestStatistician();
                }
            }
        }
        return mInstance;
    }

    /**
     * 统计成功的请求 <br>
     * 保存在内存里面
     */
    public void recordOwnSucceedRequest(long duringTime) {
        // A succeeded request adds to the count and time but not to the timeout count; timeouts
        // are counted in both totals as well.
        requestTotalCount++;
        requestTotalTime += duringTime;

        //判断写磁盘缓存
        judgeWriteDiskCache();
    }

    /**
     * 统计超时的请求 <br>
     * 保存在内存里面
     */
    public void recordOwnTimeoutRequest(long duringTime) {
        requestTotalCount++;
        requestTotalTime += duringTime;
        // A timeout also adds its elapsed time, so averageResponseTime at upload includes
        // timed-out requests.
        requestTimeoutCount++;

        //是否写磁盘
        judgeWriteDiskCache();
    }

    /**
     * 统计模式 <br>
     */
    public void setModeFlag(int flag) {
        // Replaces all flags at once; FLAG_OWN and FLAG_MTA are separate bits, so both are enabled
        // with FLAG_OWN | FLAG_MTA, which is 3.
        this.modeFlags = flag;
    }

    /**
     * 返回统计模式 <br>
     */
    public int getModeFlags() {
        return modeFlags;
    }


    @MainThread
    public void recordMTASucceedRequest(Context mContext, String api, int returnCode, long reqSize, long respSize, long duringTime) {
        // Each call builds one monitor record named by the api string and reports it at once;
        // nothing is kept in this class's counters.
        StatAppMonitor monitor = new StatAppMonitor(api);
        monitor.setMillisecondsConsume(duringTime);
        monitor.setReturnCode(returnCode);
        monitor.setReqSize(reqSize);
        monitor.setRespSize(respSize);
        // Result type 0 marks success; the failed variant below sends 1 with otherwise identical
        // fields.
        monitor.setResultType(0);
        StatService.reportAppMonitorStat(mContext, monitor);
    }

    @MainThread
    public void recordMTAFailedRequest(Context mContext, String api, int returnCode, long reqSize, long respSize, long duringTime) {
        StatAppMonitor monitor = new StatAppMonitor(api);
        monitor.setMillisecondsConsume(duringTime);
        monitor.setReturnCode(returnCode);
        monitor.setReqSize(reqSize);
        monitor.setRespSize(respSize);
        monitor.setResultType(1);
        StatService.reportAppMonitorStat(mContext, monitor);
    }

    //=================================辅助函数======================================//

    /**
     * 判断是否需要写磁盘缓存 <br>
     */
    private void judgeWriteDiskCache() {
        // While an upload is in progress nothing is flushed, and memory keeps accumulating past 30
        // until a later record call finds isSyncing false.
        if (requestTotalCount >= 30 && !isSyncing) {
            writeDiskCache();
        }
    }

    /**
     * 写入磁盘缓存 <br>
     * 将内存数据与磁盘数据累加后写入本地 <br>
     */
    @MainThread
    public void writeDiskCache() {
        // The values are snapshotted before memory is cleared, so nothing recorded is lost between
        // reading and resetting. The stored totals are then read and written back as stored plus
        // snapshot.
        int currentTotalCount = requestTotalCount;
        long currentTotalTime = requestTotalTime;
        int currentTimeoutCount = requestTimeoutCount;

        //清除内存数据
        clearMemoryCache();

        XMLSPHelperExtend mHelper = HelperUtils.getHelperAppInstance();

        //磁盘累计请求次数
        int totalCount_disk = mHelper.getIValue(KEY_TOTAL_COUNT, 0);

        //磁盘累计请求时间
        long totalTime_disk = mHelper.getLValue(KEY_TOTAL_TIME, 0L);

        //超时次数
        int totalTimeoutCount_disk = mHelper.getIValue(KEY_TIMEOUT_COUNT, 0);

        //写入累计 总请求次数，磁盘 + 内存
        mHelper.setValue(KEY_TOTAL_COUNT, (totalCount_disk + currentTotalCount));

        //写入累计 总请求时间，磁盘 + 内存
        mHelper.setValue(KEY_TOTAL_TIME, (totalTime_disk + currentTotalTime));

        //写入累计 超时次数，磁盘 + 内存
        mHelper.setValue(KEY_TIMEOUT_COUNT, (totalTimeoutCount_disk + currentTimeoutCount));
    }

    /**
     * 清除内存缓存，实时数据，volatile <br>
     */
    @MainThread
    private void clearMemoryCache() {
        //请求总次数
        requestTotalCount = 0;

        //所有请求耗时总时间
        requestTotalTime = 0;

        //请求超时总次数
        requestTimeoutCount = 0;
    }

    /**
     * 清除磁盘缓存，实时数据 <br>
     */
    private void clearDiskCache() {
        // Zeroes the stored totals; it is called only after the server accepts an upload, so a
        // failed upload keeps the data for the next try.
        XMLSPHelperExtend mHelper = HelperUtils.getHelperAppInstance();

        //总请求次数
        mHelper.setValue(KEY_TOTAL_COUNT, 0);

        //总请求时间
        mHelper.setValue(KEY_TOTAL_TIME, 0L);

        //超时次数
        mHelper.setValue(KEY_TIMEOUT_COUNT, 0);
    }

    /**
     * 同步服务器数据 <br>
     */
    @MainThread
    public void syncStatisticsToServer(final Context mContext) {
        // Set before anything is read so that writeDiskCache cannot change the stored totals while
        // they are being uploaded.
        isSyncing = true;
        //读取磁盘缓存
        XMLSPHelperExtend mHelper = HelperUtils.getHelperAppInstance();

        //总次数
        int totalCount = mHelper.getIValue(KEY_TOTAL_COUNT, 0);

        //总时间
        long totalTime = mHelper.getLValue(KEY_TOTAL_TIME, 0L);

        //总超时次数
        int timeoutCount = mHelper.getIValue(KEY_TIMEOUT_COUNT, 0);

        // Both the count and the time must be positive; this also guards the division below
        // against a zero count.
        if (totalCount <= 0 || totalTime <= 0) {
            //没有需要上传的数据，结束同步状态
            isSyncing = false;
            return;
        }

        HashMap<String, String> param = new HashMap<>();

        //平均耗时
        long avgTime = totalTime / totalCount;

        //timeoutNum-超期次数，totalNum-通讯总数，averageResponseTime-平均请求时间，
        param.put("totalNum", String.valueOf(totalCount));
        param.put("timeoutNum", String.valueOf(timeoutCount));
        // Integer division: 40 requests taking 3000 ms in total give 75.
        param.put("averageResponseTime", String.valueOf(avgTime));

        // Sent as a silent POST with no toast and no loading indicator, so background statistics
        // never show UI.
        new HttpRequestBuilder(mContext).
                interfaceName("/api/statistics/api").
                param(param).
                isShowToast(false).
                httpMethodEnum(HttpMethodEnum.POST).
                httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).
                httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    // Stored totals are cleared only when the server reports success.
                    @Override
                    public void onResponseSucess(JSONObject result) {
                        //清空监控数据
                        clearDiskCache();
                    }
                }).
                httpFinishListener(new HttpRequestBuilder.IHttpFinishListener() {
                    @Override
                    public boolean onFinish() {
                        // Clears the flag when the request finishes, so flushing to disk is
                        // allowed again.
                        isSyncing = false;
                        return true;
                    }
                }).build().execute();
    }
}
