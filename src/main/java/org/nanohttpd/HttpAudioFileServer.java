/*
 * Runs a small embedded NanoHTTPD server on the device's Wi-Fi address that serves an upload web
 * page, checks a browser token, receives a multipart audio upload and reports upload progress. The
 * outer class picks the address, starts an HttpCore on a random port with retries, and guards
 * start, stop and queries with its own lock. HttpCore routes each request: GET serves the page and
 * a script from assets, GET /token keeps one session token alive, POST /upload streams the file
 * into a temp item while updating a shared UploadTaskInfo, and GET /upload/state reports that
 * progress to a polling page. The upload and state handlers share uploadTaskInfo and the files map
 * under HttpCore's own lock, and the IExtendListener decides whether an import may start and
 * whether the finished file is accepted.
 */
package org.nanohttpd;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.io.IOUtils;
import fi.iki.elonen.NanoFileUpload;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * - 如果上次token与上一次的不一致，就认为不合法
 */
public class HttpAudioFileServer {

    /**
     * Log tag shared by the outer class and HttpCore, which reaches it as a static member of the
     * enclosing class.
     */
    private static final String TAG = "HttpAudioFileServer";
    /**
     * Import progress written into the task when a state poll sees the finished state 5 or a
     * failure whose error number is 1009.
     */
    private static final int PROGRESS_SERVER = 5;
    static final int PROGRESS_UPLOAD = 95;
    private final Context mContext;
    private final IExtendListener mListener;
    static final int TOKEN_CHECK_TIME = 5000;

    /**
     * Current server, or null before start and after stop; every read and write of it happens
     * inside synchronized (this) on the outer instance.
     */
    private HttpCore mHttpCore;

    /**
     * Callbacks from the server to its owner: start failure, the bound host and port, the cache
     * directory for uploaded temp files, and two yes/no checks made before and after a file is
     * stored.
     */
    public interface IExtendListener {
        void onStartException(Exception e);
        void onResponseHost(boolean isIpv6, String ip, int port);
        File getCacheDir();
        boolean onImportValidParam(UploadTaskInfo info);
        boolean checkValidAfterUpload(UploadTaskInfo info);
    }

    /**
     * Builds and starts the server in one step; on any start failure it returns null instead of
     * throwing, and passes the exception to the listener when one was given.
     */
    public static HttpAudioFileServer newInstance(Context context, IExtendListener listener) {
        HttpAudioFileServer serverManager = new HttpAudioFileServer(context, listener);
        try {
            serverManager.start();
        } catch (Exception e) {
            serverManager = null;
            if (listener != null) {
                listener.onStartException(e);
            }
        }
        return serverManager;
    }

    private HttpAudioFileServer(Context context, IExtendListener listener) {
        this.mContext = context;
        mListener = listener;

    }

    /**
     * Returns an empty string while no server is running, so callers get a string even after
     * stop().
     */
    public String getHostname() {
        synchronized (this) {
            return mHttpCore == null ? "" : mHttpCore.getHostname();
        }
    }

    /**
     * Returns -1 while no server is running.
     */
    public int getListeningPort() {
        synchronized (this) {
            return mHttpCore == null ? -1 : mHttpCore.getListeningPort();
        }
    }

    /**
     * Fails at once when getLocalIP finds no usable Wi-Fi address, so the server is never bound to
     * loopback or to another interface.
     */
    private void start() throws Exception {
        Ip localIp = getLocalIP();
        if (localIp == null || TextUtils.isEmpty(localIp.ip)) {
            throw new Exception("not ip");
        }
        Random r = new Random();
        synchronized (this) {
            int attempts = 0;
            do {
                // Port falls in 3255..5000: nextInt(5000) gives 0..4999, modulo 1746 gives
                // 0..1745, plus 3255. For example 4000 % 1746 = 508, giving port 3763.
                int port = r.nextInt(5000) % 1746 + 3255;
                mHttpCore = new HttpCore(mContext, localIp.ip, port, mListener);
                // A port already in use makes start() throw IOException; the field is reset to
                // null so the loop tries another port, and the tenth failure is rethrown to
                // newInstance. Other exception types leave the loop on the first attempt.
                try {
                    mHttpCore.start();
                } catch (IOException e) {
                    mHttpCore = null;
                    if (++attempts >= 10) {
                        throw e;
                    }
                }
            } while (mHttpCore == null);
        }

        // Runs after the lock is released; getHostname and getListeningPort take the lock again
        // and read the server that was just started.
        mListener.onResponseHost(localIp.isIpv6, getHostname(), getListeningPort());
    }

    /**
     * Safe to call more than once: after the first call mHttpCore is null and later calls do
     * nothing.
     */
    public void stop() {
        synchronized (this) {
            if (mHttpCore != null) {
                mHttpCore.stop();
                mHttpCore = null;
            }
        }
    }

    public boolean isAlive() {
        synchronized (this) {
            return mHttpCore != null && mHttpCore.isAlive();
        }
    }

    /**
     * 只取wlan网卡地址，优先IPv4
     */
    private Ip getLocalIP() throws Exception {
        // Scans every interface and keeps only non-loopback, non-link-local addresses on wlan0 or
        // wlan1; an IPv4 result wins over IPv6 in the final choice.
        String wlan0_ipv4 = null;
        String wlan0_ipv6 = null;

        try {
            Enumeration<NetworkInterface> list = NetworkInterface.getNetworkInterfaces();
            while (list.hasMoreElements()) {
                NetworkInterface networkInterface = list.nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inet = inetAddresses.nextElement();
                    if (inet.isLoopbackAddress() || inet.isLinkLocalAddress()) {
                        continue;
                    }
                    String name = networkInterface.getDisplayName();
                    // Interfaces are matched by display name, so addresses of a mobile data
                    // interface are never chosen.
                    if (TextUtils.equals(name, "wlan0") || TextUtils.equals(name, "wlan1")) {
                        if (inet instanceof Inet6Address) {
                            wlan0_ipv6 = inet.getHostAddress();
                        } else if (inet instanceof Inet4Address) {
                            wlan0_ipv4 = inet.getHostAddress();
                            // This break only leaves the current interface's address loop; later
                            // interfaces are still scanned, so a later wlan match overwrites an
                            // earlier one.
                            break;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            throw e;
        }

        Ip wlanIp = null;
        if (!TextUtils.isEmpty(wlan0_ipv4)) {
            wlanIp = new Ip(wlan0_ipv4, false);
        } else if (!TextUtils.isEmpty(wlan0_ipv6)) {
            wlanIp = new Ip(wlan0_ipv6, true);
        }

        return wlanIp;
    }

    /**
     * Immutable pair of the chosen address text and whether it is IPv6, handed from getLocalIP to
     * start and then to onResponseHost.
     */
    private static final class Ip {
        private final String ip;
        private final boolean isIpv6;

        public Ip(String ip, boolean isIpv6) {
            this.ip = ip;
            this.isIpv6 = isIpv6;
        }
    }

    /**
     * One NanoHTTPD instance bound to a single host and port; its methods lock on this HttpCore,
     * which is a different monitor from the outer server's lock.
     */
    private static class HttpCore extends NanoHTTPD {

        /**
         * Placeholders in the HTML asset that readHtml replaces with a timestamped token and the
         * duration and size values below.
         */
        private final String TOKEN_VALUE = "_app_inner_token_value_create_";
        private final String AUDIO_FILE_DURATION = "_app_inner_audio_file_duration_create_";
        private final String AUDIO_FILE_SIZE = "_app_inner_audio_file_size_create_";
        private final String AUDIO_FILE_DURATION_VALUE = "10";
        private final String AUDIO_FILE_SIZE_VALUE = "30";
        private final NanoFileUpload uploader;
        /**
         * Items stored by the latest upload, keyed by field name; replaced on each multipart
         * upload and emptied of files by delFile.
         */
        public Map<String, List<FileItem>> files;
        /**
         * Held weakly, so callbacks are skipped once the owner has been collected; each use calls
         * get() and checks for null.
         */
        private final WeakReference<IExtendListener> mExtendListener;
        /**
         * Single session token shared by the /token handler and the upload token check; volatile,
         * and also written under the lock through buildToken.
         */
        private volatile TokenInfo mTokenInfo;
        /**
         * Progress of the upload in flight; set by onResponseMultipartUpload, advanced by
         * uploadFile, read by onResponseState and reset to null by clearTaskInfo.
         */
        private volatile UploadTaskInfo uploadTaskInfo;

        private final Context mContext;
        private final HttpAudioTempFileFactory mHttpAudioTempFileFactory;

        HttpCore(Context context, String host, int port, IExtendListener listener) {
            super(host, port);
            mContext = context;
            mExtendListener = new WeakReference<>(listener);
            // The listener is used strongly here, so its cache directory is fixed for the life of
            // this server even if the listener is later collected.
            mHttpAudioTempFileFactory = new HttpAudioTempFileFactory(listener.getCacheDir());
            mHttpAudioTempFileFactory.setSizeThreshold(0);
            uploader = new NanoFileUpload(mHttpAudioTempFileFactory);
        }

        /**
         * Routes by method and exact path; any other GET, and any request that is not a POST to
         * /upload, gets the upload page.
         */
        @Override
        public Response serve(IHTTPSession session) {
            Method method = session.getMethod();
            String uri = session.getUri();
            if (method == Method.GET) {
                if (TextUtils.equals(uri, "/upload/state")) {
                    return onResponseState(session);
                } else if (TextUtils.equals(uri, "/token")) {
                    return onResponseTokenValid(session);
                } else if (TextUtils.equals(uri, "/zepto/1.1.4/zepto.min.js")) {
                    return onResponseJavascriptFromAsset("p/js/zepto.min.js");
                } else {
                    return onResponseHtml();
                }
            } else if (method == Method.POST && TextUtils.equals(uri, "/upload")) {
                return onResponseMultipartUpload(session);
            }

            return onResponseHtml();
        }

        /**
         * The asset text is returned through the same builder as the HTML page.
         */
        private Response onResponseJavascriptFromAsset(String assetPath) {
            String value = readAsset(mContext, assetPath);
            return HttpAudioResponse.buildHtmlResponseSuccess(value);
        }

        private Response onResponseHtml() {
            String value = readHtml(mContext);
            return HttpAudioResponse.buildHtmlResponseSuccess(value);
        }

        /**
         * Keeps one browser session: the first token or any token after checkTokenValid() returns
         * false becomes current; while the current token is valid, a different token is refused
         * with 1000 unless isFresh is 1, which refreshes the stored time instead. A missing
         * parameter map also gets 1000, and any exception gets 500.
         */
        private Response onResponseTokenValid(IHTTPSession session) {
            Response response;
            try {
                Map<String, List<String>> params = session.getParameters();
                if (params != null) {
                    String token = getParams(params, "token");
                    // Both values are escaped by matchParam, so a missing token becomes "" and is
                    // stored and compared as "".
                    token = matchParam(token);
                    String isFresh = getParams(params, "isFresh");
                    isFresh = matchParam(isFresh);
                    int isNewI = 0;
                    // A non-numeric isFresh is ignored and counts as 0, which does not allow a new
                    // token to take over.
                    try {
                        if (!TextUtils.isEmpty(isFresh)) {
                            isNewI = Integer.parseInt(isFresh);
                        }
                    } catch (NumberFormatException e) {
                    }
                    synchronized (this) {
                        if (mTokenInfo == null) {
                            buildToken(token);
                            response = HttpAudioResponse.buildCheckTokenResponseSuccess();
                        } else if (mTokenInfo.checkTokenValid()) {
                            if (!TextUtils.equals(token, mTokenInfo.getToken()) && isNewI != 1) {
                                response = HttpAudioResponse.buildCheckTokenResponseFail(1000);
                            } else {
                                // A matching token, or isFresh=1, resets the token time; the
                                // stored token string itself is kept.
                                mTokenInfo.setTime(System.currentTimeMillis());
                                response = HttpAudioResponse.buildCheckTokenResponseSuccess();
                            }
                        } else {
                            buildToken(token);
                            response = HttpAudioResponse.buildCheckTokenResponseSuccess();
                        }
                    }

                } else {
                    response = HttpAudioResponse.buildCheckTokenResponseFail(1000);
                }
            } catch (Exception e) {
                Log.d(TAG, "token error == " + e.getMessage());
                response = HttpAudioResponse.buildCheckTokenResponseFail(500);
            }
            return response;
        }

        /**
         * Joins all values given for the key with no separator, e.g. token=a&token=b gives "ab";
         * returns null when the key is absent.
         */
        private String getParams(Map<String, List<String>> params, String key) {
            if (params == null || TextUtils.isEmpty(key)) {
                return null;
            }
            List<String> list = params.get(key);
            StringBuilder builder = new StringBuilder();
            if (list != null) {
                for (String s : list) {
                    builder.append(s);
                }
            } else {
                return null;
            }
            return builder.toString();
        }

        /**
         * Streams one multipart request: text parts (no content type) set the token check and the
         * name, singer and lyric of the task, and each file part is stored only if the listener
         * approves the task. Any exception or a rejected token deletes the stored files and clears
         * the task; otherwise the response is success even when a file part was skipped.
         */
        private Response onResponseMultipartUpload(IHTTPSession session) {
            Response response = null;
            boolean isNeedDel = false;

            // Each upload starts from an empty temp repository and no task, so a previous run's
            // files and progress never mix with this one.
            mHttpAudioTempFileFactory.clearRepository();
            clearTaskInfo();

            boolean isMultipart = NanoFileUpload.isMultipartContent(session);

            IExtendListener extendListener;
            UploadTaskInfo taskInfo = null;

            if (isMultipart) {
                try {
                    Map<String, String> headers = session.getHeaders();
                    long totalSize = 0;

                    // The task is created only when a content-length header is present; its value
                    // is the whole request size, multipart boundaries included, and is used as the
                    // progress total.
                    if (headers.containsKey("content-length")) {
                        totalSize = Long.parseLong(headers.get("content-length"));

                        synchronized (this) {
                            taskInfo = new UploadTaskInfo();
                            taskInfo.setTotalSize(totalSize);
                            // Published under the lock so a concurrent /upload/state poll sees
                            // either no task or a fully set up one.
                            uploadTaskInfo = taskInfo;
                        }
                    }

                    files = new HashMap<>();
                    FileItemIterator itemIterator = uploader.getItemIterator(session);

                    while (itemIterator.hasNext()) {
                        FileItemStream itemStream = itemIterator.next();
                        String fieldName = itemStream.getFieldName();

                        if (TextUtils.isEmpty(itemStream.getContentType())) {

                            BufferedReader reader = new BufferedReader(new InputStreamReader(
                                    itemStream.openStream(), "UTF-8"));
                            StringBuilder body = new StringBuilder();
                            String line;
                            // readLine drops line breaks: for a name sent as "a\nb" the value is
                            // "ab", while lyric lines each get "\n" back, giving "a\nb\n".
                            while ((line = reader.readLine()) != null) {
                                body.append(line);
                                //注意歌词怪异，加\n符号
                                if (TextUtils.equals(fieldName, "lyric")) {
                                    body.append("\n");
                                }
                            }

                            String appParameterValue = matchParam(body.toString());

                            synchronized (this) {
                                if (TextUtils.equals(fieldName, "token")) {
                                    if (mTokenInfo != null) {
                                        // The raw body, not the escaped value, is passed to the
                                        // token check; a mismatch breaks out of the part loop, and
                                        // the finally block deletes stored files and clears the
                                        // task.
                                        if (!mTokenInfo.checkTokenValid(body.toString())) {
                                            isNeedDel = true;
                                            response = HttpAudioResponse.buildUploadResponseFail(1000);
                                            break;
                                        }
                                    }
                                } else if (TextUtils.equals(fieldName, "name")) {
                                    taskInfo.setName(appParameterValue);
                                } else if (TextUtils.equals(fieldName, "singer")) {
                                    taskInfo.setSinger(appParameterValue);
                                } else if (TextUtils.equals(fieldName, "lyric")) {
                                    taskInfo.setLyric(appParameterValue);
                                }
                            }
                            continue;
                        }

                        extendListener = mExtendListener.get();
                        int state = taskInfo.getState();
                        // A file part is kept only while the task is still in state 0 and the
                        // listener approves it; otherwise the part is skipped and the loop moves
                        // on without reading its data.
                        if (extendListener != null && state == 0
                                && extendListener.onImportValidParam(taskInfo)) {

                            // The listener may move the task to state 2 during onImportValidParam;
                            // that is turned into state 3 here, which is the only state that
                            // triggers the post-upload check below.
                            if (taskInfo.getState() == 2) {
                                taskInfo.setState(3);
                            }

                            String fileName = itemStream.getName();
                            FileItem fileItem = uploader
                                    .getFileItemFactory().createItem(fieldName,
                                            itemStream.getContentType(), itemStream.isFormField(), fileName);

                            // Registered before the data is copied, so delFile can remove the temp
                            // item even if the copy throws partway.
                            files.put(fileItem.getFieldName(), Arrays.asList(fileItem));

                            uploadFile(itemStream.openStream(), fileItem.getOutputStream());

                            fileItem.setHeaders(itemStream.getHeaders());

                            if (taskInfo != null) {

                                if (fileItem instanceof HttpAudioTempFileFactory.AudioTempFileItem) {
                                    HttpAudioTempFileFactory.AudioTempFileItem item =
                                            (HttpAudioTempFileFactory.AudioTempFileItem) fileItem;
                                    taskInfo.setFile(item.getTempFile());

                                }

                                // After the copy the finished count is set to the full
                                // content-length, so progress reaches the total even though
                                // uploadFile counted only file bytes.
                                taskInfo.setTotalFinish(totalSize);
                                int state1 = taskInfo.getState();
                                if (state1 == 3) {
                                    Log.d(TAG, "state:" + state1);
                                    IExtendListener listener1 = mExtendListener.get();
                                    boolean isValid = false;
                                    if (listener1 != null) {
                                        Log.d(TAG, "state1:" + taskInfo.getState());
                                        if (listener1.checkValidAfterUpload(taskInfo)) {
                                            Log.d(TAG, "state2:" + taskInfo.getState());
                                            isValid = true;
                                        }
                                    }
                                    // A rejected or unreachable listener marks the task with
                                    // Integer.MAX_VALUE, which the state poll reports as a 500
                                    // failure and then clears.
                                    if (!isValid) {
                                        taskInfo.setState(Integer.MAX_VALUE);
                                        Log.d(TAG, "state3:" + taskInfo.getState());
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    isNeedDel = true;
                    response = HttpAudioResponse.buildUploadResponseFail(500);
                    Log.d(TAG, "upload error ===" + e.getMessage());
                } finally {
                    if (isNeedDel) {
                        delFile();
                        Log.d(TAG, "Upload == 清理数据");
                        clearTaskInfo();
                    }
                    // A null response here means no failure was recorded, including the case where
                    // every file part was skipped.
                    if (response == null) {
                        response = HttpAudioResponse.buildUploadResponseSuccess();
                    }
                }
            }
            return response;
        }

        /**
         * Deletes every stored item of the last upload and swallows any error, so it can run
         * inside finally blocks without replacing their result.
         */
        private void delFile() {
            if (files != null && files.size() != 0) {
                try {
                    for (Map.Entry<String, List<FileItem>> entry : files.entrySet()) {
                        if (entry != null) {
                            List<FileItem> value = entry.getValue();
                            if (value != null) {
                                for (FileItem item : value) {
                                    if (item != null) {
                                        item.delete();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        /**
         * Copies in 8 KB chunks and, after each chunk, writes the running byte count into the
         * shared task under the same lock the state poll uses. Both streams are closed quietly
         * even when reading or writing fails, and the IOException still reaches the caller.
         */
        private void uploadFile(InputStream inputStream, OutputStream outputStream) throws IOException {
            if (inputStream == null || outputStream == null) {
                throw new IOException("inputStream or outputStream cannot be null");
            }

            try {
                byte[] buffer = new byte[1024 * 8];
                int len;
                long count = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    count += len;
                    outputStream.write(buffer, 0, len);
                    synchronized (this) {
                        if (uploadTaskInfo != null) {
                            uploadTaskInfo.setTotalFinish(count);
                        }
                    }
                }
            } finally {
                IOUtils.closeQuietly(outputStream);
                IOUtils.closeQuietly(inputStream);
            }
        }

        /**
         * Answers a progress poll: states 1 and 4 report the task's ResponseInfo (500 if none),
         * Integer.MAX_VALUE reports 500, state 5 reports 100, and any other state reports the
         * current progress. Any terminal state, or an exception, clears the task and deletes
         * stored files so the next poll reads 0.
         */
        private Response onResponseState(IHTTPSession session) {
            Response response;
            boolean isNeedDel = false;
            // Receives any body parts parseBody stores; this local map shadows the files field,
            // which is the one delFile later empties.
            Map<String, String> files = new HashMap<>();
            try {
                session.parseBody(files);
                synchronized (this) {
                    if (uploadTaskInfo != null) {
                        int state = uploadTaskInfo.getState();
                        if (state == 1 || state == 4) {
                            isNeedDel = true;
                            ResponseInfo info = uploadTaskInfo.getResponseInfo();
                            if (info == null) {
                                info = new ResponseInfo(500, "");
                            }

                            // Error 1009 is the only failure reply that also carries a progress
                            // value, after import progress is set to PROGRESS_SERVER.
                            if (info.getErrNo() == 1009) {
                                uploadTaskInfo.setImportProgress(PROGRESS_SERVER);
                                response = HttpAudioResponse.buildProgressResponseFail(uploadTaskInfo.getProgress(), info);
                            } else {
                                response = HttpAudioResponse.buildProgressResponseFail(info);
                            }
                        } else if (state == Integer.MAX_VALUE) {
                            isNeedDel = true;
                            response = HttpAudioResponse.buildProgressResponseFail(new ResponseInfo(500, ""));
                        } else if (state == 5) {
                            isNeedDel = true;
                            uploadTaskInfo.setImportProgress(PROGRESS_SERVER);

                            response = HttpAudioResponse.buildProgressResponseSuccess(100);
                        } else {
                            response = HttpAudioResponse.buildProgressResponseSuccess(uploadTaskInfo.getProgress());
                        }
                        Log.d(TAG, "Progress state:" + state);
                        Log.d(TAG, uploadTaskInfo.getProgress() + "  ---  "
                                + uploadTaskInfo.getTotalFinish() + " / "
                                + uploadTaskInfo.getTotalSize());

                    } else {
                        response = HttpAudioResponse.buildProgressResponseSuccess(0);
                    }
                }


            } catch (Exception e) {
                isNeedDel = true;
                Log.d(TAG, "onResponseState == " + e.getMessage());
                response = HttpAudioResponse.buildProgressResponseFail(new ResponseInfo(500, ""));
                files.clear();
            } finally {
                if (isNeedDel) {
                    Log.d(TAG, "onResponseState == 清理数据");
                    clearTaskInfo();
                    delFile();
                }
            }
            return response;
        }

        /**
         * Reads the page asset line by line, ending each line with "\r", then fills the
         * placeholders: the token gets a fresh timestamped value on each request, and duration and
         * size get their constants. On a read failure it logs and returns null, which is passed on
         * to the response builder.
         */
        private String readHtml(Context context) {
            if (context == null) return null;
            InputStream inputStream = null;
            BufferedReader reader = null;
            String readHtml = null;
            try {
                AssetManager assetManager = context.getApplicationContext().getAssets();
                StringBuilder stringBuilder = new StringBuilder();
                inputStream = assetManager.open("wt/default");
                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                    stringBuilder.append("\r");
                }
                readHtml = stringBuilder.toString();
                readHtml = readHtml.replace(TOKEN_VALUE, "party_upload_file" + System.currentTimeMillis())
                        .replace(AUDIO_FILE_DURATION, AUDIO_FILE_DURATION_VALUE)
                        .replace(AUDIO_FILE_SIZE, AUDIO_FILE_SIZE_VALUE);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "file not found!");
            } catch (IOException e) {
                Log.e(TAG, "write error!");
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {

                    }
                }

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {

                    }
                }
            }
            return readHtml;
        }

        /**
         * Same line-by-line read as readHtml without placeholder filling; returns null when the
         * asset is missing or cannot be read.
         */
        private String readAsset(Context context, String assetPath) {
            if (context == null) return null;
            InputStream inputStream = null;
            BufferedReader reader = null;
            String readHtml = null;
            try {
                AssetManager assetManager = context.getApplicationContext().getAssets();
                StringBuilder stringBuilder = new StringBuilder();
                inputStream = assetManager.open(assetPath);
                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                    stringBuilder.append("\r");
                }
                readHtml = stringBuilder.toString();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "file not found!");
            } catch (IOException e) {
                Log.e(TAG, "write error!");
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {

                    }
                }

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {

                    }
                }
            }
            return readHtml;
        }

        /**
         * Replaces the whole token object, so the stored time starts over from whatever TokenInfo
         * sets on creation.
         */
        private void buildToken(String token) {
            synchronized (this) {
                mTokenInfo = new TokenInfo(token);
            }
        }

        private void clearTaskInfo() {
            synchronized (this) {
                uploadTaskInfo = null;
            }
        }

        /**
         * 转义尖括号，防止xss
         */
        private String matchParam(String s) {

            if (TextUtils.isEmpty(s)) {
                return "";
            } else {
                return s.replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;");
            }
        }
    }
}
