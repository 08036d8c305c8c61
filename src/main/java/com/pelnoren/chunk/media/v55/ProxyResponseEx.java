/*
 * Holds the shared state of one proxied media response so that download and serving threads can
 * coordinate. A producer records status, headers and total length through setInfo. It adds
 * downloaded byte counts through setResponseLength and registers each open OkHttp response so that
 * disconnect can close them all, while readers poll the length, percentage and completion. A
 * separate monitor on the instance lets checkBandwidthSupport block for up to ten seconds until
 * setNeedBandwidthSupport(false) wakes it, typically fired through the listener from
 * getHcResponseExOnlineListener. Cancellation is a volatile flag that callers check themselves.
 */
package com.pelnoren.chunk.media.v55;

import com.pelnoren.chunk.app.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 代理对响应实体
 */
public class ProxyResponseEx{
    /**
     * 当前需要代理的响应HTTP头的信息
     */
    private volatile Map<String, String> mHttpHeader;
    /**
     * 缓存文件
     */
    private volatile File mCacheFile;
    /**
     * 缓存当前进度
     */
    private volatile float mPercentage;
    /**
     *  状态
     */
    private volatile NanoHTTPD.Response.IStatus mState;

    /**
     * Bytes received so far; it grows only through setResponseLength under mLock, or is replaced
     * by the five-argument setInfo.
     */
    private volatile long responseLength;

    /**
     * Expected full size; a value of zero or below means unknown, which turns off the percentage
     * update and the completion check.
     */
    private volatile long totalLength;

    /**
     * Guards listConnection only; it is separate from mLock, so closing connections and progress
     * updates do not block each other.
     */
    private final ReentrantLock mConnectionLock = new ReentrantLock();

    private final List<okhttp3.Response> listConnection = new ArrayList<>();

    /**
     * Upper bound in milliseconds for the single wait in checkBandwidthSupport.
     */
    private final long mMaxCheckBandwidthSupportWaitTime = 10000L;

    private volatile boolean isFirstProcess = true;

    private volatile boolean isCancel = false;

    /**用于标识是否支持带宽检测*/
    private volatile boolean isNeedBandwidthSupport = false;

    /**
     * 创建锁
     */
    private final ReentrantLock mLock = new ReentrantLock();

    /**
     * 获取断点HTTP Header信息
     * @return 返回信息
     */
    public Map<String, String> getOnlineHeaderFields(){
        return mHttpHeader;
    }

    /**
     * 获取缓存文件的输入流
     * @return InputStream
     */
    public InputStream getCacheFileInputStream(){
        // Returns null when FileInputStream throws FileNotFoundException, so callers must
        // null-check; the caller owns the stream and must close it.
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(this.mCacheFile);
        } catch (FileNotFoundException e) {

        }
        return inputStream;
    }

    /**
     * 获取返回长度
     * @return 长度
     */
    public long getCacheFileLength(){
        // Reports totalLength from setInfo, not the number of bytes cached so far.
        return totalLength;
    }

    /**
     * 获取返回状态
     * @return 状态
     */
    public NanoHTTPD.Response.IStatus getOnlineStatus(){
        return this.mState;
    }

    /**
     * 中转设置缓存文件到内存使用
     * @param file 文件
     */
    public void setTempFile(File file){
        this.mCacheFile = file;
    }

    /**
     * 设置响应信息，一般是在服务器返回后进行调用
     * 注意：这里只是设置了部分信息，已下载长度和进度暂时不变。
     *
     * @param state  状态
     * @param header 报文头
     * @param totalLength 总长度
     * @param tempFilePath 存放临时文件
     */
    public void setInfo(NanoHTTPD.Response.IStatus state, Map<String, String> header, long totalLength, String tempFilePath){
        this.mState = state;
        mHttpHeader = header;
        this.totalLength = totalLength;
    }

    /**
     * 设置全部信息
     *
     * @param state  状态
     * @param header 报文头
     * @param totalLength 总长度
     * @param currentLength 当前长度
     * @param tempFilePath 存放临时文件
     */
    public void setInfo(NanoHTTPD.Response.IStatus state, Map<String, String> header, long totalLength, long currentLength, String tempFilePath){
        this.mState = state;
        mHttpHeader = header;
        this.totalLength = totalLength;
        this.responseLength = currentLength;
    }

    public boolean isResponseComplete(){
        // Complete only on an exact match with a known total: a total of 1000 after reads of 600
        // and 400 gives true, while a total of 0 or -1 never does.
        return (totalLength > 0 && responseLength == totalLength);
    }

    /**
     * 获取当前已经下载好的进度
     */
    public long getResponseLength(){
        // Locked so the read sees the value after any addition that is in progress.
        mLock.lock();
        try{
            return responseLength;
        }finally {
            mLock.unlock();
        }
    }

    /**
     * 每次添加新的进度触发
     * @param readLength 读取到的数据
     */
    public void setResponseLength(int readLength){
        mLock.lock();
        try{
            // The lock makes the read-add-write atomic when several threads report chunks.
            responseLength += readLength;
            if(totalLength > 0){
                // Example: a total of 2000 with 500 bytes read gives 500/2000*100 = 25.0; with an
                // unknown total the previous percentage is kept.
                mPercentage = (1F * responseLength/ (1F * totalLength)) * 100;
            }
        }finally {
            mLock.unlock();
        }
    }

    /**
     * 获取缓存百分比进度
     */
    public float getResponsePercentage(){
        return mPercentage;
    }

    /**
     * 是否第一次执行
     */
    public boolean isFirstProcess(){
        // Fast path on the volatile flag; the synchronized re-check lets exactly one caller see
        // true even when several race past the first read.
        boolean result = isFirstProcess;
        if(result){
            synchronized (this){
                result = isFirstProcess;
                isFirstProcess = false;
            }
        }
        return result;
    }

    /**
     * 取消下载
     */
    public void setCanceled(boolean isCanceled){
        isCancel = isCanceled;
    }

    /***
     * 标识是否已经取消
     */
    public boolean isCancel(){
        return isCancel;
    }

    public void addOnlineResponse(okhttp3.Response response){
        if(null != response){
            mConnectionLock.lock();
            try {
                listConnection.add(response);
            } finally {
                mConnectionLock.unlock();
            }
        }
    }

    public void removeOnlineResponse(okhttp3.Response response){
        if(null != response){
            mConnectionLock.lock();
            try{
                listConnection.remove(response);
            }finally {
                mConnectionLock.unlock();
            }
        }
    }

    /**
     * 断开所有连接
     */
    public void disconnect(){
        if(listConnection != null){
            mConnectionLock.lock();
            try{
                // Holding mConnectionLock while iterating keeps add and remove from changing the
                // list mid-loop; a failing close is ignored so the remaining responses still get
                // closed, and then the list is emptied.
                for(okhttp3.Response response : listConnection){
                    if(null != response){
                        try{
                            response.close();
                        }catch (Exception e){

                        }
                    }
                }
                listConnection.clear();
            }finally {
                mConnectionLock.unlock();
            }
        }
    }

    /**用于检测带宽支持循环标识*/
    public boolean isNeedBandwidthSupport() {
        synchronized (this) {
            return isNeedBandwidthSupport;
        }
    }

    public void setNeedBandwidthSupport(boolean needBandwidthSupport) {
        synchronized (this) {
            this.isNeedBandwidthSupport = needBandwidthSupport;
            // Only clearing the flag wakes waiters in checkBandwidthSupport; setting it to true
            // wakes nobody.
            if(!isNeedBandwidthSupport){
                notifyAll();
            }
        }
    }

    /**
     * 查看是够要在最多等待{@code mMaxCheckBandwidthSupportWaitTime}ms
     * 调用该方法后，需要主动调用{@link #setNeedBandwidthSupport(boolean)}
     * -------------------------------------------------------
     * 注意这里可能需要配合{@link #getHcResponseExOnlineListener()}（先进行get在进行check）
     * **/
    public boolean checkBandwidthSupport() {
        synchronized (this) {
            // The value is captured before waiting, so a true result means the caller did wait,
            // either until notified or for the full ten seconds.
            boolean hasSupport = isNeedBandwidthSupport;
            if (isNeedBandwidthSupport) {
                try {
                    // A single timed wait on this instance's monitor, which releases the monitor
                    // so setNeedBandwidthSupport can enter and call notifyAll; an interrupt is
                    // logged and the captured value is returned.
                    this.wait(mMaxCheckBandwidthSupportWaitTime);
                } catch (InterruptedException e) {
                    LogUtil.e(e);
                }
            }
            return hasSupport;
        }
    }

    public interface IHcResponseExOnlineListener{
        void onResponseOnlineClose();
    }

    private IHcResponseExOnlineListener mHcResponseExOnlineListener;

    public IHcResponseExOnlineListener getHcResponseExOnlineListener(){
        // Created lazily once and then reused; its close callback clears the bandwidth flag and so
        // releases any thread blocked in checkBandwidthSupport.
        if(null == mHcResponseExOnlineListener){
            mHcResponseExOnlineListener = () -> {
                setNeedBandwidthSupport(false);
            };
        }
        return mHcResponseExOnlineListener;
    }
}
