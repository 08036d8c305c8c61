/*
 * Runs a local HTTP server that answers media requests from a local file, from a partly cached
 * temp file or from the online resource. serve() first rejects traversal paths and non-GET
 * methods, then tries serveOffline() and falls back to serveOnline(). Either path can return null,
 * which serve() turns into a 404. The cache manager (mMediaCacheManager) is shared by all the
 * helpers: it finds cache and temp files, reports caching progress and hands out the
 * ProxyResponseEx that ties a reply to an ongoing download. start() and stop() keep the server's
 * life in step with its event subscription, so onNotify can stop connections by url while the
 * server runs.
 */
package com.pelnoren.chunk.media.v55;

import android.text.TextUtils;

import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.http.client.HcDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import kotlin.Pair;

import okhttp3.Headers;
import okhttp3.ResponseBody;

/**
 * Besides serving HTTP, receives STOP_CLICLE events through EventProxy.
 */
final class Proxy extends NanoHTTPD implements EventObserver {

    Proxy(String hostname, int httpPort) throws IOException {
        super(hostname, httpPort);
    }

    @Override
    public void start(int timeout, boolean daemon) throws IOException {
        // Subscribes before the server starts accepting connections, so a stop event cannot be
        // missed once requests are being served.
        EventProxy.addEventListener(this, STOP_CLICLE);
        super.start(timeout, daemon);
    }

    @Override
    public void stop() {
        // Unsubscribes first, so no stop event reaches onStopConnection while the server is
        // shutting down.
        EventProxy.removeEventListener(this);
        super.stop();
    }

    /**
     * Builds error replies (403, 405, 404) with an empty text/plain body and keep-alive off, so
     * the connection closes after the status is sent.
     */
    private Response newResponse(Response.IStatus status) {
        Response response = newResponseInFixedLength(status, "text/plain", null);
        response.setKeepAlive(false);
        return response;
    }

    private Response newResponseInFixedLength(Response.IStatus status, String mimeType, String txt) {
        Response response = newFixedLengthResponse(status, mimeType, txt);
        response.addHeader("Accept-Ranges", "bytes");
        return response;
    }

    /**
     * Serves a byte range of a file on disk. For example, fileSize 1000 and a range whose end
     * resolves negative with start 200 give endAt 999 and 800 bytes, sent as 206 with
     * Content-Range "bytes 200-999/1000". Returns null if the file cannot be opened or skipped,
     * and callers treat that as a miss.
     */
    private Response newResponse(Map<String, String> headers, ProxyRequestEx proxyRequestEx, File file) throws MediaCacheManagerException {
        long fileSize = file.length();
        long startFrom = 0;
        long endAt = -1;
        long bytes = 0;
        String range = headers.get("range");
        if (!TextUtils.isEmpty(range)) {
            long[] traition = ProxyUtils.getResolveRangeInfoFromRequestHeader(range);
            startFrom = traition[0];
            endAt = traition[1];
        } else {
            // A request without a range asks for the whole resource, so for a finished (non-temp)
            // file the manager is told through onCache.
            if (!mMediaCacheManager.isTempFile(file)) {
                mMediaCacheManager.onCache(proxyRequestEx);
            }
        }
        // A negative end means the range runs to the end of the file.
        if (endAt < 0) {
            endAt = fileSize - 1;
        }
        long newLen = endAt - startFrom + 1;
        // A start beyond the end would give a negative length, so the body is clamped to zero
        // bytes.
        if (newLen < 0) {
            newLen = 0;
        }
        bytes = newLen;
        FileInputStream fis = null;
        boolean failed = false;
        try {
            fis = new FileInputStream(file);
            ProxyUtils.logout("skip value:" + fis.skip(startFrom));
        } catch (FileNotFoundException e) {
            failed = true;
            ProxyUtils.logout("FileNotFoundException ...", e);
        } catch (IOException e) {
            failed = true;
            ProxyUtils.logout("IOException ...", e);
        } finally {
            // on success the stream stays open and is handed to the response
            if (failed) {
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
                fis = null;
            }
        }
        Response response = null;
        if (null != fis) {
            // The status is 200 for a full-file request and 206 when a range header was present.
            // The open stream is read for exactly bytes bytes.
            response = newFixedLengthResponse(TextUtils.isEmpty(range) ? Response.Status.OK : Response.Status.PARTIAL_CONTENT, proxyRequestEx.getMime(), fis, bytes);
            response.addHeader("Accept-Ranges", "bytes");
            response.addHeader("Content-Length", String.valueOf(bytes));
            if (!TextUtils.isEmpty(range)) {
                response.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileSize);
            }
        } else {
            ProxyUtils.logout("  fis is null:" + (fis == null));
        }
        return response;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        uri = uri.trim();
        ProxyUtils.logout("新请求:" + session.getMethod());
        ProxyUtils.logout("       " + uri);
        String rangeString = uri;
        // Normalises separators and drops the query string (character code 63 is '?') before the
        // path check, so a query cannot hide or fake a "../" segment.
        rangeString = rangeString.replace(File.separatorChar, '/').trim();
        int qmi = rangeString.indexOf(63);
        if (qmi >= 0) {
            rangeString = rangeString.substring(0, qmi);
        }
        if (rangeString.contains("../")) {
            ProxyUtils.logout("非法路径请求\t被拒绝");
            return newResponse(Response.Status.FORBIDDEN);
        }
        if (session.getMethod() != Method.GET) {
            ProxyUtils.logout("非法请求方式\t被拒绝");
            return newResponse(Response.Status.METHOD_NOT_ALLOWED);
        }
        Map<String, String> headers = session.getHeaders();
        // Only logs the range header; the header map is looked up by the lower-case key "range"
        // throughout this class.
        for (String key : headers.keySet()) {
            if ("range".equals(key)) {
                ProxyUtils.logout("range:" + headers.get(key));
                break;
            }
        }
        Response response = null;
        ProxyUtils.logout("尝试.串本地资源");
        // Local and cached files are preferred, and the network is used only when serveOffline
        // finds nothing.
        response = serveOffline(session);
        if (response == null) {
            response = serveOnline(session);
        }
        if (response == null) {
            ProxyUtils.logout("非法请求\t被拒绝");
            response = newResponse(Response.Status.NOT_FOUND);
        } else {
            // Hands the response's listener to the session so it is informed about the transfer of
            // this response.
            session.setListener(response.getHcResponseListener());
        }
        return response;
    }

    /**
     * Tries, in order, a complete cache file, a direct online fetch for ranges past what the
     * download has received, and a stream from the cache file that is being written. Returns null
     * on a cache manager failure, when there is no network, or when the cache task is missing or
     * cancelled.
     */
    private Response serveOnline(IHTTPSession session) {
        try {
            if (session.getHeaders() != null) {
                File localFile = mMediaCacheManager.getCacheFile(session.getProxyRequestEx());
                if (localFile != null && localFile.exists() && isNeedServeOffline(session.getHeaders(), session.getProxyRequestEx(), localFile)) {
                    ProxyUtils.logout("发现缓存资源存在...直接串文件流");
                    ProxyUtils.logout(localFile.getAbsolutePath());
                    Response response = newResponse(session.getHeaders(), session.getProxyRequestEx(), localFile);
                    // A ".tmp" file is still being downloaded, so the reply is linked to the
                    // ProxyResponseEx of that download (unless it is cancelled).
                    if (localFile.getAbsolutePath().endsWith(".tmp")) {
                        ProxyResponseEx proxyResponseEx = mMediaCacheManager.onCache(session.getProxyRequestEx(), session.getHeaders());
                        if (proxyResponseEx != null && !proxyResponseEx.isCancel()) {
                            response.setHcProxyResponseInfo(proxyResponseEx);
                        }
                    }
                    return response;
                } else {
                    ProxyUtils.logout("未发现缓存资源存在...");
                }
                // The result of onCheckCache is only logged and does not change the flow.
                if (mMediaCacheManager.onCheckCache(session.getProxyRequestEx())) {
                    ProxyUtils.logout("核对:成功");
                } else {
                    ProxyUtils.logout("核对:无需核对");
                }
                int netWorkWorkState = NetworkUtils.getNetWorkState();
                // A network state of 0 stops online serving. serve() then answers 404.
                if (netWorkWorkState == 0) {
                    ProxyUtils.logout("\t发现网络不可用....在线资源请求停止");
                    return null;
                }
                ProxyResponseEx proxyResponseEx = mMediaCacheManager.onCache(session.getProxyRequestEx(), session.getHeaders());
                if (proxyResponseEx == null || proxyResponseEx.isCancel()) {
                    return null;
                }
                // The first request for a resource blocks on the ProxyResponseEx monitor until
                // another thread calls notify on it. An interrupt is only logged, and the request
                // then continues with whatever state the object has.
                if (proxyResponseEx.isFirstProcess()) {
                    synchronized (proxyResponseEx) {
                        ProxyUtils.logout("已经锁.... Response ----第一次请求.等待 Content-Length ");
                        try {
                            ProxyUtils.logout("");
                            proxyResponseEx.wait();
                        } catch (InterruptedException e) {
                            LogUtil.e(e);
                        } finally {
                            ProxyUtils.logout("已经解锁....获取到在线  Response ----第一次请求");
                        }
                    }
                }
                ProxyUtils.logout("已经锁.... 特殊 range");
                long[] traition = ProxyUtils.getResolveRangeInfoFromRequestHeader(session.getHeaders().get("range"));
                long startFrom = traition[0];
                // A start past the received response length cannot be served from the cache
                // stream, so that range is fetched over a separate online connection.
                if (startFrom > proxyResponseEx.getResponseLength()) {
                    ProxyUtils.logout("内存映射在线流...开始...not in range");
                    boolean mNeedBandwidthSupport = false;
                    // Flags bandwidth support for a start exactly 256K or 128K before the cache
                    // length, or anywhere between 1024 and the cache length. For example, with
                    // cache length 10485760, a start of 10223616 matches the first test, and a
                    // start of 500 matches none.
                    if (proxyResponseEx.getCacheFileLength() > 0) {
                        long wm_begin = proxyResponseEx.getCacheFileLength() - (2 * 128L * 1024L);
                        long wm_end = proxyResponseEx.getCacheFileLength() - 128L * 1024L;
                        if (traition[0] == wm_begin || traition[0] == wm_end) {
                            mNeedBandwidthSupport = true;
                            ProxyUtils.logout("发现 第二个请求.事件通知:" + (traition[0] / 1024) + "K");
                        } else if (traition[0] > 1024 && traition[0] < proxyResponseEx.getCacheFileLength()) {
                            mNeedBandwidthSupport = true;
                            ProxyUtils.logout("发现 第二个请求.通知:" + (traition[0] / 1024) + "K");
                        } else {
                            ProxyUtils.logout("发现不确定请求:" + traition[0]);
                        }
                        proxyResponseEx.setNeedBandwidthSupport(mNeedBandwidthSupport);
                    }

                    okhttp3.Response response = null;
                    Response tempResponse = null;
                    try {
                        // The request headers are rebuilt for the online fetch, and the okhttp
                        // response is registered with proxyResponseEx before its status is
                        // checked.
                        Map<String, String> headers = MediaCacheTask.getProxyRequestHeader(session.getHeaders(), true);
                        response = HcDownloader.ins().syncResponseWithoutUserToken(session.getProxyRequestEx().getOnlineResUrl(), true, headers);
                        if (response != null) {
                            proxyResponseEx.addOnlineResponse(response);
                            int email_code = response.code();
                            ProxyUtils.logout("内存映射在线流...ResponseCode:" + email_code);
                            Response.Status lookup = Response.Status.lookup(email_code);
                            ResponseBody body = response.body();
                            // Only a 2xx code that NanoHTTPD's Status knows, with a body and an
                            // active task, is relayed. The body stream is sent chunked, and each
                            // header with a non-null name is copied.
                            if (email_code >= 200 && email_code < 300 && lookup != null && !proxyResponseEx.isCancel() && body != null) {
                                Headers response_headers = response.headers();
                                tempResponse = newChunkedResponse(lookup, session.getProxyRequestEx().getMime(), body.byteStream());
                                for (Pair<? extends String, ? extends String> stringStringPair : response_headers) {
                                    ProxyUtils.logout("内存映射在线流...云端反馈 >>>\t\t\t" + ((stringStringPair.getFirst() == null ? "*" : (String) stringStringPair.getFirst() + ":") + stringStringPair.getSecond()));
                                    if (stringStringPair.getFirst() != null) {
                                        tempResponse.addHeader(stringStringPair.getFirst(), stringStringPair.getSecond());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        ProxyUtils.logout("内存映射在线流...", e);
                        tempResponse = null;
                        mNeedBandwidthSupport = false;
                    } finally {
                        // On any failure the upstream response is closed and unregistered. Close
                        // errors are logged one by one so that unregistering still runs.
                        if (tempResponse == null) {
                            ProxyUtils.logout("\t\t\tResponse is null");
                            if (response != null) {
                                ProxyUtils.logout("\t\t\t主动断开连接~~");
                                try {
                                    response.close();
                                } catch (IllegalStateException e) {
                                    ProxyUtils.logout("IllegalStateException", "Connection Disconnect IllegalStateException", e);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    ProxyUtils.logout("ArrayIndexOutOfBoundsException", "Connection Disconnect ArrayIndexOutOfBoundsException", e);
                                } catch (NullPointerException e) {
                                    ProxyUtils.logout("NullPointerException", "Connection Disconnect NullPointerException", e);
                                } catch (Exception e) {
                                    ProxyUtils.logout("Exception", "Connection Disconnect Exception", e);
                                }
                                proxyResponseEx.removeOnlineResponse(response);
                            }
                        } else {
                            // The online listener is attached only when bandwidth support was
                            // flagged.
                            tempResponse.setHcResponseExOnlineListener(mNeedBandwidthSupport ? proxyResponseEx.getHcResponseExOnlineListener() : null);
                        }
                        // Written again because the exception path resets the flag to false.
                        proxyResponseEx.setNeedBandwidthSupport(mNeedBandwidthSupport);
                    }
                    return tempResponse;
                } else {
                    ProxyUtils.logout("映射正在缓存文件流...开始");
                }
                // The cache-file branch needs both the stored online headers and a stream of the
                // cache file. Without headers, the stream already opened is closed before
                // returning null.
                Map<String, String> _headers = proxyResponseEx.getOnlineHeaderFields();
                InputStream in = proxyResponseEx.getCacheFileInputStream();
                if (in == null) {
                    return null;
                }
                if (null == _headers) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                    return null;
                }
                String mime = session.getProxyRequestEx().getMime();
                long endAt = traition[1];
                long cacheFileLength = proxyResponseEx.getCacheFileLength();
                // As in the file path, a negative end means the range runs to the end of the
                // cache. For example, cache length 4000000 and start 1000 give endAt 3999999,
                // newLen 3999000 and Content-Range "bytes 1000-3999999/4000000".
                if (endAt < 0) {
                    endAt = cacheFileLength - 1;
                }
                /**
                 * 计算出 正式的内容长度... Content-Length
                 */
                long newLen = endAt - traition[0] + 1;
                if (newLen < 0) {
                    newLen = 0;
                }
                boolean failed = false;
                try {
                    ProxyUtils.logout("startFrom >>>" + startFrom);
                    ProxyUtils.logout("skipCount >>>" + in.skip(startFrom));
                } catch (FileNotFoundException e) {
                    failed = true;
                    ProxyUtils.logout("FileNotFoundException ...", e);
                } catch (IOException e) {
                    failed = true;
                    ProxyUtils.logout("IOException ...", e);
                } finally {
                    // on success the stream stays open and is handed to the response
                    if (failed) {
                        if (null != in) {
                            try {
                                in.close();
                            } catch (IOException ignored) {
                            }
                        }
                        in = null;
                    }
                }
                if (in == null) {
                    return null;
                }
                // Always 206, with the range start and the download info attached to the response.
                Response response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, in, newLen);
                response.setRangeStartPos(traition[0]);
                response.setHcProxyResponseInfo(proxyResponseEx);
                // Copies the upstream headers except empty names, null values and "host". A header
                // that addHeader rejects is skipped.
                for (String key : _headers.keySet()) {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    String value = _headers.get(key);
                    if (value != null) {
                        if (!"host".equals(key)) {
                            try {
                                response.addHeader(key, value);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                // Added after the copied headers, so the length and range describe this reply
                // rather than the upstream one.
                response.addHeader("Accept-Ranges", "bytes");
                response.addHeader("Content-Length", String.valueOf(newLen));
                response.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + cacheFileLength);
                if (!TextUtils.isEmpty(response.getHeader("X-Android-Response-Source"))) {
                    response.addHeader("X-Android-Response-Source", "NETWORK 206");
                }
                return response;
            }
        } catch (MediaCacheManagerException e) {
            ProxyUtils.logout("MediaCacheManagerException", e);
        }
        return null;
    }

    /**
     * Serves an explicit local file of the request when it exists and passes isNeedServeOffline.
     * If the request has no local file, a cached temp file is used when tryServeCachingFile allows
     * it. Any exception, such as a bad range number, is logged and gives null.
     */
    private Response serveOffline(IHTTPSession session) {
        Response offlineResponse = null;
        Map<String, String> headers = session.getHeaders();
        if (headers != null) {
            try {
                File localFile = session.getProxyRequestEx().getLocalFile();
                if (localFile != null) {
                    if (localFile.exists()) {
                        ProxyRequestEx proxyRequestEx = session.getProxyRequestEx();
                        if (isNeedServeOffline(session.getHeaders(), proxyRequestEx, localFile)) {
                            ProxyUtils.logout("本地资源存在:" + localFile.getAbsolutePath());
                            offlineResponse = newResponse(session.getHeaders(), proxyRequestEx, localFile);
                        } else {
                            ProxyUtils.logout("本地资源存在,但不能串");
                        }
                    } else {
                        ProxyUtils.logout("资源不存在:" + localFile.getAbsolutePath());
                    }
                } else {
                    // Without a local file, only a temp file that already covers the requested
                    // range can be served.
                    ProxyUtils.logout("\t\t\t请求未携带 本地文件信息");
                    ProxyRequestEx proxyRequestEx = session.getProxyRequestEx();
                    Map<String, String> headers1 = session.getHeaders();
                    File cacheFile = tryServeCachingFile(headers1, proxyRequestEx);
                    if (cacheFile != null && cacheFile.exists() && isNeedServeOffline(headers1, proxyRequestEx, cacheFile)) {
                        ProxyUtils.logout("本地临时文件:" + cacheFile.getAbsolutePath());
                        offlineResponse = newResponse(session.getHeaders(), proxyRequestEx, cacheFile);
                    }
                }
            } catch (Exception e) {
                ProxyUtils.logout("serveOffline", e);
            }
        }
        return offlineResponse;
    }


    /**
     * Returns the temp file of a download only for a closed range "bytes=a-b" that it can serve,
     * and null otherwise.
     */
    private File tryServeCachingFile(Map<String, String> headers, ProxyRequestEx proxyRequestEx) {
        long startFrom = -1;
        long endAt = -1;
        long contentMaxLen;
        ProxyUtils.logout("\t\t\t检查.是否能串临时文件");
        if (headers != null && proxyRequestEx != null) {
            for (String key : headers.keySet()) {
                if ("range".equals(key)) {
                    String range = headers.get(key);
                    ProxyUtils.logout("\t\t\t\trange:" + range);
                    if (range != null) {
                        // An open range such as "bytes=100-" splits into one part, so both bounds
                        // stay -1 and the method returns null.
                        range = range.replace("bytes=", "");
                        String[] ranges = range.split("-");
                        if (ranges.length == 2) {
                            startFrom = Long.parseLong(ranges[0]);
                            endAt = Long.parseLong(ranges[1]);
                        }
                    }

                    break;
                }
            }
        } else {
            return null;
        }
        if (startFrom < 0 || endAt < 0) {
            return null;
        }
        // The temp file must exist and the reported progress must be positive and not exceed the
        // file's length.
        File tempFile = mMediaCacheManager.getCacheTempFile(proxyRequestEx);
        if (tempFile == null || !tempFile.exists()) {
            return null;
        }
        long progressLength = mMediaCacheManager.getCacheFileProgress(proxyRequestEx);
        contentMaxLen = tempFile.length();
        if (progressLength <= 0) {
            return null;
        } else if (contentMaxLen < progressLength) {
            return null;
        } else if (endAt > startFrom && endAt < progressLength) {
            return tempFile;
        }

        // a range ending at 0 is served only for a start within the last 512K, other than the last 128K and 256K offsets
        if (endAt != 0 || startFrom <= 0) {
            return null;
        }
        // With contentMaxLen 1048576, starts 917504 and 786432 are refused, as is any start below
        // 524288.
        if (startFrom == (contentMaxLen - 128L * 1024L) ||
                startFrom == (contentMaxLen - (2 * 128L * 1024L)) ||
                startFrom < (contentMaxLen - (4 * 128L * 1024L))) {
            return null;
        }
        return tempFile;
    }

    /**
     * 检查请求,是否能串本地文件
     */
    private boolean isNeedServeOffline(Map<String, String> headers, ProxyRequestEx request, File requestFile) {
        // Any request is allowed unless its range is open-ended and the file is the temp file
        // still being filled. For example, "bytes=500-" on the temp file with length 2000000 and
        // progress 1500000 gives false.
        boolean isFullAllowServeOfflineEnable = true;
        File tempFile = null;
        if (requestFile == null || request == null) {
            return false;
        }
        // only an open-ended range is checked against the caching progress of the temp file
        boolean openEndedRange = false;
        if (headers != null) {
            for (String key : headers.keySet()) {
                if ("range".equals(key)) {
                    String range = headers.get(key);
                    openEndedRange = range != null && range.endsWith("-");
                    ProxyUtils.logout("\t\t\t\trange:" + range);
                    break;
                }
            }
        }

        if (openEndedRange) {
            tempFile = mMediaCacheManager.getCacheTempFile(request);
            long progressLength = mMediaCacheManager.getCacheFileProgress(request);
            isFullAllowServeOfflineEnable = !SDCardUtils.isSameFile(requestFile, tempFile)
                    || requestFile.length() == progressLength;
        }
        return isFullAllowServeOfflineEnable;
    }

    // event whose first argument is the url of the connection to stop
    private static final int STOP_CLICLE = 58;

    /**
     * Stops the connection of the url carried by a STOP_CLICLE event. The first argument is cast
     * to String and converted back with ProxyManager.revertUrl.
     */
    @Override
    public void onNotify(Object registerEvent, int event, Object... args) {
        if (STOP_CLICLE == event && args != null && args.length > 0 && args[0] != null) {
            String url = ProxyManager.revertUrl((String) args[0]);
            if (!TextUtils.isEmpty(url)) {
                // An empty converted url is ignored. Otherwise the connection is stopped by the
                // resource tag built from the url.
                onStopConnection(ProxyUtils.buildResourceTag(url), url);
            }
        }
    }
}
