/*
 * Downloads one online media resource into a temp file of a disk cache, resuming from saved
 * progress with a Range header, and feeds status, headers and byte counts into a shared
 * ProxyResponseEx whose waiting threads it wakes. run() builds the request headers and makes a
 * synchronous request. It passes 2xx responses to onSerResponseStateNormal, which streams the body
 * to disk and asks the cache to save it once complete. run()'s finally block records progress,
 * picks the next STATE, wakes waiters and reports to the listener. stop() can come from another
 * thread; it raises the cancel flag, closes the response and notifies the same monitor.
 */
package com.pelnoren.chunk.media.v55;

import android.text.TextUtils;

import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.media.v55.cache.MediaDiskCache;
import com.pelnoren.http.client.HcDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

class MediaCacheTask implements Runnable {

    /**
     * isNeedRetry stays true while mRetryCount is below 9; the count only grows when run() starts
     * in the RETRY state, so after nine retried runs it turns false.
     */
    private static final int MAX_RETRY_COUNT = 9;

    /**
     * run() moves a task to RUNNING and its finally block then chooses COMPLETE_SUCCESS, RETRY or
     * COMPLETE_FAILURE; stop() sets COMPLETE_FAILURE directly.
     */
    enum STATE {
        NOT_START,
        RUNNING,
        RETRY,
        COMPLETE_SUCCESS,
        COMPLETE_FAILURE,
    }

    /**
     * Called at the end of every run() and also from stop(), so one task can report to it more
     * than once.
     */
    interface ICacheTaskListener {
        void onCacheTaskDone(MediaCacheTask cacheTask);
    }

    private final ICacheTaskListener mCacheTaskListener;
    private final MediaDiskCache mMediaDiskCache;
    private final Map<String, String> mHttpRequestHeader;
    private final ProxyResponseEx mProxyResponseEx;
    private final ProxyRequestEx mProxyRequestInfo;
    // 待调用的url
    private final String url;
    // 重连次数
    private int mRetryCount = 0;
    /**
     * Set by stop(), by a Content-Range total mismatch and by a failed save; checked between reads
     * and in run()'s finally; cleared at the start of each run().
     */
    private boolean isCancel = false;
    /**
     * Opened in onSerResponseStateNormal and always closed and cleared in run()'s finally block.
     */
    private RandomAccessFile mFOS = null;
    /**
     * Kept as a field so stop() on another thread can close it and end a blocking body read.
     */
    private Response okhttpResponse;
    // 初始化的状态
    private STATE mState = STATE.NOT_START;

    /**
     * The temp file is looked up by media type, id and online URL, the same key every later disk
     * cache call in this class uses.
     */
    MediaCacheTask(ProxyRequestEx proxyProxyRequestInfo, Map<String, String> httpRequestHeader, ICacheTaskListener cacheTaskListener, ProxyResponseEx proxyResponse, MediaDiskCache diskCache) throws MediaCacheManagerException {
        mCacheTaskListener = cacheTaskListener;
        mProxyResponseEx = proxyResponse;
        mMediaDiskCache = diskCache;
        mProxyRequestInfo = proxyProxyRequestInfo;
        mProxyResponseEx.setTempFile(diskCache.getTempFile(proxyProxyRequestInfo.getMediaType(), proxyProxyRequestInfo.getId(),proxyProxyRequestInfo.getOnlineResUrl()));
        url = proxyProxyRequestInfo.getOnlineResUrl();
        mHttpRequestHeader = httpRequestHeader;
    }

    public float getTaskPercentage() {
        return mProxyResponseEx.getResponsePercentage();
    }

    String getTaskOriginalUrl() {
        return mProxyRequestInfo.getUrl();
    }

    /**
     * The task id is the online URL tag from the request, not the URL itself.
     */
    public String getTaskId() {
        return mProxyRequestInfo.getOnlineResUrlTag();
    }

    public STATE getState() {
        synchronized (this) {
            return mState;
        }
    }

    public void setState(STATE state) {
        synchronized (this) {
            this.mState = state;
        }
    }

    boolean isNeedRetry() {
        return mRetryCount < MAX_RETRY_COUNT;
    }

    int getRetryCount() {
        return mRetryCount;
    }



    static Map<String, String> getProxyRequestHeader(Map<String, String> httpRequestHeader, boolean isCache) {
        Map<String, String> requestHeader = new HashMap<String, String>();
        requestHeader.put("P-Req-Type", isCache ? "Cache" : "Forward");
        if (httpRequestHeader != null && httpRequestHeader.size() > 0) {
            String key = null;
            String value = null;
            for (Map.Entry<String, String> header : httpRequestHeader.entrySet()) {
                key = header.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                if ("host".equalsIgnoreCase(key)) {
                    continue;
                }
                if ("x-wap-profile".equalsIgnoreCase(key)) {
                    continue;
                }
                if (!isCache && "range".equalsIgnoreCase(key)) {
                    continue;
                }
                // Unlike the other name checks, this one is case-sensitive, so only the
                // all-lowercase key is dropped.
                if ("user-agent".equals(key)) {
                    continue;
                }
                value = header.getValue();
                if (value == null) {
                    continue;
                }
                // Any header whose value is exactly the loopback address is dropped, whatever its
                // name.
                if ("127.0.0.1".equals(value)) {
                    continue;
                }
                // Only the exact value gzip is dropped; a value such as "gzip, deflate" passes
                // through.
                if ("accept-encoding".equalsIgnoreCase(key) && "gzip".equalsIgnoreCase(value)) {
                    continue;
                }
                requestHeader.put(key, value);
            }
        }
        return requestHeader;
    }

    /**
     * Carries the headers to send plus the resume offset; isRanged becomes true only through
     * setRangeStartFrom, so an offset of 0 never marks a request as ranged.
     */
    private static class ModifyCacheConnectionHeaderResult {
        private final Map<String, String> headers = new HashMap<>();
        private long rangeStartFrom = 0L;
        private boolean isRanged = false;


        ModifyCacheConnectionHeaderResult() {

        }

        long getRangeStartFrom() {
            return rangeStartFrom;
        }

        void setRangeStartFrom(long rangeStartFrom) {
            this.rangeStartFrom = rangeStartFrom;
            isRanged = true;
        }

        public boolean isRanged() {
            return isRanged;
        }

        /**
         * Null or empty maps are ignored, leaving the map unchanged.
         */
        void setRequestHeaderMap(Map<String, String> headerMap) {
            if (headerMap != null && headerMap.size() > 0) {
                this.headers.putAll(headerMap);
            }
        }


    }

    /**
     * Builds forward-mode headers, which strip any incoming range, then adds a range from the
     * saved progress. Example: progress 1048576 gives "range: bytes=1048576-", rangeStartFrom
     * 1048576 and isRanged true. If mHttpRequestHeader is null, no headers and no range are sent,
     * so the download restarts from byte 0.
     */
    private ModifyCacheConnectionHeaderResult createCacheRequestHeader() {
        ModifyCacheConnectionHeaderResult result = new ModifyCacheConnectionHeaderResult();
        if (mHttpRequestHeader != null) {
            result.setRequestHeaderMap(getProxyRequestHeader(mHttpRequestHeader, false));
            long length = mMediaDiskCache.getProgress(mProxyRequestInfo.getMediaType(), mProxyRequestInfo.getId(),mProxyRequestInfo.getOnlineResUrl());
            if (length > 0) {
                result.setRangeStartFrom(length);
                // The open-ended form asks the server for everything from the saved byte to the
                // end.
                String range = String.format(Locale.ENGLISH, "bytes=%1$d-", result.getRangeStartFrom());
                result.headers.put("range", range);
                if (ProxyUtils.DEBUG) {
                    ProxyUtils.logout("CacheTask Request.主动添加  range   >>  " + range);
                }
            }
        }
        return result;
    }


    @Override
    public void run() {
        // A run that starts in RETRY counts as one retry before the state switches to RUNNING.
        if (getState() == STATE.RETRY) {
            mRetryCount++;
        }
        setState(STATE.RUNNING);
        // A stop() that came before this run started is forgotten here.
        isCancel = false;
        File cacheFile = null;
        try {
            ModifyCacheConnectionHeaderResult result = createCacheRequestHeader();
            okhttpResponse = HcDownloader.ins().syncResponseWithoutUserToken(url, true, result.headers);
            if (okhttpResponse != null) {
                // Registered with the shared response so other users of it can see it; the finally
                // block removes it again after closing.
                mProxyResponseEx.addOnlineResponse(okhttpResponse);
                int status_code = okhttpResponse.code();
                if (ProxyUtils.DEBUG) {
                    ProxyUtils.logout("Media Cache Response Code >>>" + status_code);
                }
                NanoHTTPD.Response.Status state = NanoHTTPD.Response.Status.lookup(status_code);
                // Only 2xx codes that NanoHTTPD's status table knows, and only when not cancelled,
                // are written to disk; anything else leaves cacheFile null and falls through to
                // the finally block.
                if (status_code >= 200 && status_code < 300 && state != null && !isCancel) {//处理服务器正常响应
                    cacheFile = onSerResponseStateNormal(result.isRanged(), state, result.getRangeStartFrom(), okhttpResponse);
                }
            }

        } catch (IllegalStateException e) {
            if (ProxyUtils.DEBUG) {
                ProxyUtils.logout("IllegalStateException", "IllegalStateException on cache run", e);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            if (ProxyUtils.DEBUG) {
                ProxyUtils.logout("ArrayIndexOutOfBoundsException", "ArrayIndexOutOfBoundsException on cache run", e);
            }
        } catch (NullPointerException e) {
            if (ProxyUtils.DEBUG) {
                ProxyUtils.logout("NullPointerException", "NullPointerException on cache run", e);
            }
        } catch (IOException e) {
            if (ProxyUtils.DEBUG) {
                ProxyUtils.logout("IOException", "IOException on cache run", e);
            }
        } catch (Exception e) {
            if (ProxyUtils.DEBUG) {
                ProxyUtils.logout("Exception", "Exception on cache run", e);
            }
        } finally {
            // The response is closed and unregistered whatever happened; the field is cleared even
            // if closing throws.
            if (okhttpResponse != null) {
                try {
                    okhttpResponse.close();
                    if (mProxyResponseEx != null) {
                        mProxyResponseEx.removeOnlineResponse(okhttpResponse);
                    }
                } catch (IllegalStateException e) {
                    if (ProxyUtils.DEBUG) {
                        ProxyUtils.logout("IllegalStateException", "Connection Disconnect IllegalStateException", e);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    if (ProxyUtils.DEBUG) {
                        ProxyUtils.logout("ArrayIndexOutOfBoundsException", "Connection Disconnect ArrayIndexOutOfBoundsException", e);
                    }
                } catch (NullPointerException e) {
                    if (ProxyUtils.DEBUG) {
                        ProxyUtils.logout("NullPointerException", "Connection Disconnect NullPointerException", e);
                    }
                } catch (Exception e) {
                    if (ProxyUtils.DEBUG) {
                        ProxyUtils.logout("Exception", "Connection Disconnect Exception", e);
                    }
                } finally {
                    okhttpResponse = null;
                }
            }

            // Closing here covers both normal completion and any exception raised mid-stream.
            if (mFOS != null) {
                try {
                    mFOS.close();
                } catch (IOException e) {
                    if (ProxyUtils.DEBUG) {
                        ProxyUtils.logout("关闭文件读写错误", e);
                    }
                }
                mFOS = null;
            }
            //save cache progress in this time
            mMediaDiskCache.setProgress(mProxyRequestInfo.getMediaType(), mProxyRequestInfo.getId(),mProxyRequestInfo.getOnlineResUrl(), mProxyResponseEx != null ? mProxyResponseEx.getResponseLength() : 0);
            // On cancel the partly written temp file and the cache entry are both deleted, so the
            // next attempt starts from byte 0.
            if (isCancel) {
                if (mProxyResponseEx != null) {
                    mProxyResponseEx.setCanceled(true);
                }
                mState = STATE.COMPLETE_FAILURE;
                if (cacheFile != null) {
                    if (ProxyUtils.DEBUG) {
                        ProxyUtils.logout("主动取消.停止 缓存.并删除临时文件  " + cacheFile.getAbsolutePath());
                    }
                    cacheFile.delete();
                }
                if (ProxyUtils.DEBUG) {
                    ProxyUtils.logout("主动取消.停止 缓存");
                }
                // 主动取消时，删除缓存
                mMediaDiskCache.delete(mProxyRequestInfo.getMediaType(), mProxyRequestInfo.getId(),mProxyRequestInfo.getOnlineResUrl());
            } else if (mProxyResponseEx != null) {
                // An incomplete response, including a non-2xx code or an exception, ends in RETRY
                // rather than failure.
                if (mProxyResponseEx.isResponseComplete()) {//完成请求
                    mProxyResponseEx.setCanceled(false);
                    mState = STATE.COMPLETE_SUCCESS;
                } else {//重试请求
                    mProxyResponseEx.setCanceled(false);
                    mState = STATE.RETRY;
                }
            } else {
                mState = STATE.COMPLETE_FAILURE;
            }
            if (ProxyUtils.DEBUG) {
                ProxyUtils.logout("MediaCacheTask Result:" + mState);
            }
            // Waiting threads are woken before the listener hears that the task is done.
            onNotifyOfProxyResponseTread();
            if (mCacheTaskListener != null) {
                mCacheTaskListener.onCacheTaskDone(this);
            }
        }
    }

    /**
     * Closing the response makes a blocked read in onSerResponseStateNormal end or throw, which
     * run() catches before running its own finally block.
     */
    protected void stop() {
        isCancel = true;
        if (okhttpResponse != null) {
            try {
                okhttpResponse.close();
            } catch (IllegalStateException e) {
                ProxyUtils.logout("IllegalStateException", "Connection Disconnect IllegalStateException", e);
            } catch (ArrayIndexOutOfBoundsException e) {
                ProxyUtils.logout("ArrayIndexOutOfBoundsException", "Connection Disconnect ArrayIndexOutOfBoundsException", e);
            } catch (NullPointerException e) {
                ProxyUtils.logout("NullPointerException", "Connection Disconnect NullPointerException", e);
            } catch (Exception e) {
                ProxyUtils.logout("Exception", "Connection Disconnect Exception", e);
            } finally {
                okhttpResponse = null;
            }
        }
        // notifyAll needs the monitor of mProxyResponseEx, the same object waiters use, so the
        // cancel flag and state change are made under it before waking them.
        synchronized (mProxyResponseEx) {
            mProxyResponseEx.setCanceled(true);
            setState(STATE.COMPLETE_FAILURE);
            if (mCacheTaskListener != null) {
                mCacheTaskListener.onCacheTaskDone(this);
            }
            mProxyResponseEx.notifyAll();
            mProxyResponseEx.disconnect();
        }
    }

    ProxyResponseEx getProxyResponse() {
        return mProxyResponseEx;
    }

    ProxyRequestEx getProxyRequest() {
        return mProxyRequestInfo;
    }

    /**
     * Holds the monitor because notifyAll throws IllegalMonitorStateException without it.
     */
    private void onNotifyOfProxyResponseTread() {
        if (mProxyResponseEx != null) {
            synchronized (mProxyResponseEx) {
                mProxyResponseEx.notifyAll();
            }
        }
    }

    /**
     * Flattens the okhttp headers into a map; entries with empty names are skipped, null values
     * become "", and a repeated name keeps its last value.
     */
    private Map<String, String> getHeader(Response response) {
        // 取得响应头
        Map<String, String> header = new HashMap<>();
        if (response != null) {
            Headers headers = response.headers();
            if (headers != null) {
                for (Pair<? extends String, ? extends String> headerPair : headers) {
                    if (TextUtils.isEmpty(headerPair.getFirst())) {
                        continue;
                    }
                    header.put(headerPair.getFirst(), headerPair.getSecond() == null ? "" : headerPair.getSecond());
                }
            }
        }
        return header;
    }

    /**
     *服务器返回的响应值正常情况下的操作.
     * */
    private File onSerResponseStateNormal(boolean httpHeaderFirstLineUseRanges,
                                          NanoHTTPD.Response.IStatus state,
                                          long offset,
                                          Response response) throws IOException {

        // 取得响应头
        Map<String, String> header = getHeader(response);
        // okhttp reports -1 for an unknown body length, which flows into contentLength here.
        ResponseBody body = response.body();
        long contentLength = 0;
        File target = null;
        // 响应体长度取自Content-Length
        if (body != null) {
            contentLength = body.contentLength();
        }
        // For a full response the server's length becomes the stored total; for a ranged one the
        // Content-Range is parsed, its first value becomes the write offset and its third is
        // compared with the stored total.
        if (!httpHeaderFirstLineUseRanges) {
            mProxyResponseEx.setInfo(state, header, contentLength, url);
            // 保存文件总长度
            mMediaDiskCache.setLength(mProxyRequestInfo.getMediaType(), mProxyRequestInfo.getId(),mProxyRequestInfo.getOnlineResUrl(), contentLength);
        } else {
            String rangeValue = header.get("Content-Range");
            long[] chunckInfo = ProxyUtils.getResolveRangeInfoFromResponseHeader(rangeValue);
            if (offset != chunckInfo[0]) {
                offset = chunckInfo[0];
            }
            long fileSize = mMediaDiskCache.getLength(mProxyRequestInfo.getMediaType(), mProxyRequestInfo.getId(),mProxyRequestInfo.getOnlineResUrl());
            if (chunckInfo[2] == fileSize) {
                mProxyResponseEx.setInfo(state, header, fileSize, chunckInfo[0], url);
            } else {//本地文件长度与远程服务器返回的文件长度不相等直接停止，准备删除本地已缓存的.
                // A total that differs from the stored length cancels the task, and run()'s
                // finally block then deletes the cached data.
                isCancel = true;
            }
        }
        // Returns null when cancelled or bodiless, so run() has no temp file path to delete.
        if (isCancel || body == null) {
            return target;
        }
        mMediaDiskCache.checkDirectory();// 检查文件夹
        target = mMediaDiskCache.getTempFile(mProxyRequestInfo.getMediaType(), mProxyRequestInfo.getId(),mProxyRequestInfo.getOnlineResUrl());
        // 打开临时文件用于写入
        mFOS = new RandomAccessFile(target, "rw");
        if (httpHeaderFirstLineUseRanges) {
            mFOS.seek(offset);
        } else {
            mFOS.setLength(Math.max(contentLength, 0L));
        }
        ProxyResponseEx proxyResponse = mProxyResponseEx;
        // 256 KiB read buffer.
        byte[] buffer = new byte[262144];
        int readlen = 0;
        long lastTime = 0, currentTime = 0;
        InputStream ins = body.byteStream();
        while ((readlen = ins.read(buffer)) != -1) {
            // Cancel is checked after each read, so a chunk already read is dropped instead of
            // written.
            if (isCancel) {
                break;
            }
            mFOS.write(buffer, 0, readlen);
            proxyResponse.setResponseLength(readlen);
            // Progress is saved after every chunk, so a crash or cancel loses at most the chunk in
            // flight.
            mMediaDiskCache.setProgress(mProxyRequestInfo.getMediaType(), mProxyRequestInfo.getId(),mProxyRequestInfo.getOnlineResUrl(), mProxyResponseEx.getResponseLength());
            currentTime = System.currentTimeMillis();
            // The progress event is sent on the first chunk and then at most once every 1000 ms.
            if (lastTime == 0 || (currentTime - lastTime) > 1000) {
                if (proxyResponse.getCacheFileLength() > 0) {
                    EventProxy.notifyEvent(56, proxyResponse.getResponsePercentage(),mProxyRequestInfo.getMediaType(),mProxyRequestInfo.getId(),mProxyRequestInfo.getOnlineResUrlTag(),mProxyRequestInfo.getLocalFileTag(),mProxyRequestInfo.getUrl());
                    if (ProxyUtils.DEBUG) {
                        ProxyUtils.logout("receive percentage:" +
                                proxyResponse.getResponseLength()
                                + "/" + proxyResponse.getCacheFileLength() + "    "
                                + proxyResponse.getResponsePercentage());
                    }
                } else {
                    if (ProxyUtils.DEBUG) {
                        ProxyUtils.logout("receive percentage:" +
                                proxyResponse.getResponseLength()
                                + "/" + proxyResponse.getCacheFileLength() + "    "
                                + proxyResponse.getResponsePercentage());
                    }
                }
                lastTime = currentTime;
            }
            // Waiting threads are woken once there is enough data. With a known length, a full
            // download wakes once the percentage passes 1 and a ranged one once its response
            // length passes the offset. With an unknown length, a full download wakes after 102400
            // bytes.
            if (proxyResponse.getCacheFileLength() > 0) {

                if (!httpHeaderFirstLineUseRanges) {
                    if (proxyResponse.getResponsePercentage() > 1) {
                        onNotifyOfProxyResponseTread();
                    }
                } else {
                    if (proxyResponse.getResponseLength() > offset) {
                        onNotifyOfProxyResponseTread();
                    }
                }
            } else {
                if (!httpHeaderFirstLineUseRanges) {
                    if (proxyResponse.getResponseLength() > 102400L) {
                        onNotifyOfProxyResponseTread();
                    }
                } else {
                    if (proxyResponse.getResponseLength() > offset) {
                        onNotifyOfProxyResponseTread();
                    }
                }
            }
            // The bandwidth check runs only while the response is still incomplete and reports
            // that it needs it.
            if (!proxyResponse.isResponseComplete() && proxyResponse.isNeedBandwidthSupport()) {
                long temp = System.currentTimeMillis();
                if (proxyResponse.checkBandwidthSupport()) {
                    if (ProxyUtils.DEBUG) {
                        ProxyUtils.logout("...发现需要带宽支持模式启动.");
                        ProxyUtils.logout("...发现需要带宽支持模式启动.时间差:" + (System.currentTimeMillis() - temp));
                    }
                }
            }
        }
        // One last progress event after the loop reports the final value that the one-second
        // throttle may have skipped.
        if (proxyResponse.getCacheFileLength() > 0) {
            EventProxy.notifyEvent(56, proxyResponse.getResponsePercentage(),mProxyRequestInfo.getMediaType(),mProxyRequestInfo.getId(),mProxyRequestInfo.getOnlineResUrlTag(),mProxyRequestInfo.getLocalFileTag(),mProxyRequestInfo.getUrl());
            if (ProxyUtils.DEBUG) {
                ProxyUtils.logout("receive percentage:" +
                        proxyResponse.getResponseLength()
                        + "/" + proxyResponse.getCacheFileLength() + "    "
                        + proxyResponse.getResponsePercentage());
            }
        }
        // The input stream, body and response are closed before the save, so the temp file is not
        // still being fed.
        try {
            ins.close();
            body.close();
            response.close();
        } catch (IOException e) {
            ProxyUtils.logout("缓存完成.完毕输入流异常", e);
        }
        // 在下载完应该的所有的字节数之后，将临时文件转存到缓存目录
        if (proxyResponse.isResponseComplete()) {
            // Moves the finished temp file into the cache; on failure the entry is deleted and
            // isCancel is set, so run()'s finally block marks the task COMPLETE_FAILURE and
            // deletes the returned file.
            if (mMediaDiskCache.save(mProxyRequestInfo.getMediaType(), mProxyRequestInfo.getId(),mProxyRequestInfo.getOnlineResUrl())) {
                if (ProxyUtils.DEBUG) {
                    ProxyUtils.logout("缓存完成.从临时文件复制到目标文件");
                }
            } else {
                if (ProxyUtils.DEBUG) {
                    ProxyUtils.logout("缓存完成.复制失败");
                }
                mMediaDiskCache.delete(mProxyRequestInfo.getMediaType(), mProxyRequestInfo.getId(),mProxyRequestInfo.getOnlineResUrl());
                isCancel = true;
            }
            // Waiting threads are woken again once the save outcome is known.
            onNotifyOfProxyResponseTread();
        }
        // The temp file is returned so run() can delete it if the task ends up cancelled.
        return target;
    }

}
