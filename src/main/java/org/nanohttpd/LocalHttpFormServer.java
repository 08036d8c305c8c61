/*
 * Runs a small NanoHTTPD server on a loopback address that accepts multipart form POSTs at one
 * path, saves uploaded file parts to disk and passes headers, text fields and files to a listener
 * for approval. newInstance builds the wrapper and starts it. start picks a loopback address,
 * tries random ports up to ten times and reports the host and port to the listener. HttpCore.serve
 * sends matching POSTs to the multipart handler and answers every other request with a failure
 * response. Files from rejected or failed uploads are deleted, and the wrapper's public methods
 * read or replace mHttpCore under the wrapper's own lock.
 */
package org.nanohttpd;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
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
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.IOUtils;
import fi.iki.elonen.NanoFileUpload;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * 支持multipart/form的本地服务端
 */

public class LocalHttpFormServer {

    /**
     * Returns a running server, or null if start threw. In that case the exception goes to
     * onStartServerFailed, so callers must handle both the null result and the callback.
     */
    public static LocalHttpFormServer newInstance(String listeningApi,
                                                  final IExtendListener listener) {
        LocalHttpFormServer server =
                new LocalHttpFormServer(listeningApi, listener);
        try {
            server.start();
        } catch (Exception e) {
            server = null;
            if (listener != null) {
                listener.onStartServerFailed(e);
            }
        }
        return server;
    }

    /**
     * Callbacks the server uses at startup and for each upload. provideDownloadDirectory is read
     * once per HttpCore, inside the HttpCore constructor.
     */
    public interface IExtendListener {
        void onStartServerFailed(Exception e);

        void onStartServerSucceed(boolean isIpv6, String hostName, int port);

        File provideDownloadDirectory();

        /**
         * Returning true keeps the saved files and sends the success response. Returning false
         * makes the handler delete every file in the map.
         */
        boolean isRequestValid(HashMap<String, String> headers,
                               HashMap<String, String> params,
                               HashMap<String, FormUploadedFile> files);
    }

    /**
     * A part that was written to disk, with the content type the client sent for it.
     */
    public static final class FormUploadedFile {
        public final File file;
        public final String contentType;

        public FormUploadedFile(File file, String contentType) {
            this.file = file;
            this.contentType = contentType;
        }
    }

    private LocalHttpFormServer(String listeningApi, IExtendListener listener) {
        mRequestApi = listeningApi;
        mListener = listener;
    }

    public String getHostname() {
        synchronized (this) {
            return mHttpCore == null ? "" : mHttpCore.getHostname();
        }
    }

    public int getListeningPort() {
        synchronized (this) {
            return mHttpCore == null ? -1 : mHttpCore.getListeningPort();
        }
    }

    /**
     * Throws if no loopback address is found, or if ten port attempts all fail with IOException.
     * In the second case the last IOException is rethrown.
     */
    private void start() throws Exception {
        Ip ip = getLocalIP();
        if (ip == null || TextUtils.isEmpty(ip.ip)) {
            throw new Exception("not ip");
        }
        Random random = new Random();
        final int MIN_PORT = 3255;
        synchronized (this) {
            int attempts = 0;
            do {
                // nextInt(5000) gives 0..4999, and % 1746 folds that into 0..1745, so ports span
                // 3255..5000. For example, 4000 % 1746 = 508 gives port 3763. Values from 1746 up
                // map onto the same range again, so the lower ports come up more often.
                int port = random.nextInt(5000) % 1746 + MIN_PORT;
                mHttpCore = new HttpCore(ip.ip, port, mRequestApi, mListener);
                try {
                    mHttpCore.start();
                } catch (IOException e) {
                    // Clearing the field keeps the loop going, because the loop runs until a core
                    // starts without throwing.
                    mHttpCore = null;
                    if (++attempts >= 10) {
                        throw e;
                    }
                }
            } while (mHttpCore == null);
        }
        // Called outside the lock. getHostname and getListeningPort each take the lock again.
        mListener.onStartServerSucceed(ip.isIpv6, getHostname(), getListeningPort());
    }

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
     * Only loopback addresses are kept. If a family has several, the last one seen wins, and IPv4
     * is preferred over IPv6. Returns null when neither family has an address.
     */
    private Ip getLocalIP() throws Exception {
        String ipv4 = null;
        String ipv6 = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    //如果是环回地址
                    if (inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet6Address) {
                            ipv6 = inetAddress.getHostAddress();
                        } else if (inetAddress instanceof Inet4Address) {
                            ipv4 = inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            throw e;
        }
        Ip ip = null;
        if (!TextUtils.isEmpty(ipv4)) {
            ip = new Ip(ipv4, false);
        } else if (!TextUtils.isEmpty(ipv6)) {
            ip = new Ip(ipv6, true);
        }
        return ip;
    }


    private static final class Ip {
        private final String ip;
        private final boolean isIpv6;

        public Ip(String ip, boolean isIpv6) {
            this.ip = ip;
            this.isIpv6 = isIpv6;
        }
    }


    private static class HttpCore extends NanoHTTPD {

        private final DiskFileItemFactory mFileFactory;
        private final String listeningApi;
        private final NanoFileUpload uploader;
        /**
         * The listener is held weakly. Once it has been collected, uploads are no longer handled
         * and the multipart handler returns null.
         */
        private final WeakReference<IExtendListener> mExtendListener;

        HttpCore(String hostname, int myPort, String listeningApi,
                 final IExtendListener listener) {
            super(hostname, myPort);
            mExtendListener = new WeakReference<>(listener);
            mFileFactory = new DiskFileItemFactory();
            // With a size threshold of zero, any non-empty file content goes to a file in the
            // listener's directory instead of staying in memory. That is why getStoreLocation can
            // be handed to the listener.
            mFileFactory.setSizeThreshold(0);
            mFileFactory.setRepository(listener.provideDownloadDirectory());
            this.listeningApi = listeningApi;
            uploader = new NanoFileUpload(mFileFactory);
        }

        @Override
        public Response serve(IHTTPSession session) {
            Response response;
            Method method = session.getMethod();
            String uri = session.getUri();
            if (method == Method.POST &&
                    TextUtils.equals(uri, listeningApi)) {
                response = onResponseMultipartUpload(session);
            } else {
                response =
                        HttpAudioResponse.buildCheckTokenResponseFail(
                                Response.Status.INTERNAL_ERROR.getRequestStatus());
            }
            // The handler can return null, so the CORS header is added only to a real response.
            if (response != null) {
                response.addHeader("Access-Control-Allow-Origin", "*");
            }
            return response;
        }

        /**
         * Returns null when the listener is gone or the request is not multipart. Otherwise it
         * returns success only if every part was read and isRequestValid said yes. Any exception
         * or rejection falls through to the failure response, and the files are deleted first.
         */
        private Response onResponseMultipartUpload(IHTTPSession session) {
            final IExtendListener listener = mExtendListener.get();
            Response response = null;
            final HashMap<String, String> headers = new HashMap<>();
            final HashMap<String, String> formFields = new HashMap<>();
            final HashMap<String, FormUploadedFile> files = new HashMap<>();
            if (listener != null && NanoFileUpload.isMultipartContent(session)) {
                try {
                    Map<String, String> sessionHeaders = session.getHeaders();
                    if (sessionHeaders != null && sessionHeaders.size() > 0) {
                        // The headers are copied so the listener gets a HashMap it can keep,
                        // independent of the session's map.
                        headers.putAll(sessionHeaders);
                    }
                    FileItemIterator iterator = uploader.getItemIterator(session);
                    while (iterator.hasNext()) {
                        FileItemStream itemStream = iterator.next();
                        final String fieldName = itemStream.getFieldName();
                        // A part with no content type is taken as a plain field and read fully as
                        // UTF-8 text. A repeated field name replaces the earlier value in the map.
                        if (TextUtils.isEmpty(itemStream.getContentType())) {
                            //参数
                            BufferedReader paramBr =
                                    new BufferedReader(new InputStreamReader(itemStream.openStream(), "UTF-8"));
                            StringBuilder paramBuilder = new StringBuilder();
                            char[] paramBuffer = new char[8192];
                            int paramLen;
                            while ((paramLen = paramBr.read(paramBuffer)) != -1) {
                                paramBuilder.append(paramBuffer, 0, paramLen);
                            }
                            formFields.put(fieldName, matchParam(paramBuilder.toString()));
                        } else {
                            final String name = itemStream.getName();
                            FileItem fileItem =
                                    mFileFactory.createItem(fieldName, itemStream.getContentType(),
                                            itemStream.isFormField(), name);
                            if (fileItem instanceof DiskFileItem) {
                                DiskFileItem diskFileItem = (DiskFileItem) fileItem;
                                try {
                                    // uploadFile closes both streams, so the disk item's file is
                                    // complete before the listener sees it.
                                    uploadFile(itemStream.openStream(), diskFileItem.getOutputStream());
                                } finally {
                                    // The file is recorded even when copying fails. This way the
                                    // failure path in the outer finally still finds the partial
                                    // file and deletes it.
                                    files.put(fileItem.getFieldName(), new FormUploadedFile(diskFileItem.getStoreLocation(),
                                            diskFileItem.getContentType()));
                                }
                                fileItem.setHeaders(itemStream.getHeaders());
                            }
                        }
                    }
                    if (listener.isRequestValid(headers, formFields, files)) {
                        response = HttpAudioResponse.buildUploadResponseSuccess();
                    }
                } catch (Exception ignore) {
                } finally {
                    // Uploaded files are only kept when the request was accepted
                    if (response == null) {
                        // Reached for rejected requests and for any exception caught above,
                        // because response is set only after the listener approves.
                        delFile(files);
                        response = HttpAudioResponse.buildUploadResponseFail(Response.Status.INTERNAL_ERROR.getRequestStatus());
                    }
                }
            }
            return response;
        }

        /**
         * Deletes each stored file and ignores whether the deletion succeeded. An exception stops
         * the loop, and that exception is swallowed.
         */
        private void delFile(HashMap<String, FormUploadedFile> formUploadedFiles) {
            if (formUploadedFiles != null && formUploadedFiles.size() != 0) {
                try {
                    for (Map.Entry<String, FormUploadedFile> entry : formUploadedFiles.entrySet()) {
                        if (entry != null) {
                            FormUploadedFile value = entry.getValue();
                            if (value != null && value.file != null) {
                                value.file.delete();
                            }
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        }

        /**
         * Copies the stream in 8 KB chunks and always closes both streams quietly, even when the
         * copy throws.
         */
        private void uploadFile(InputStream inputStream, OutputStream outputStream) throws IOException {
            if (inputStream == null || outputStream == null) {
                throw new IOException("inputStream or outputStream cannot be null");
            }
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
            } finally {
                IOUtils.closeQuietly(outputStream);
                IOUtils.closeQuietly(inputStream);
            }
        }

        /**
         * Turns null or empty input into "" and escapes angle brackets. For example, "<b>" becomes
         * "&lt;b&gt;". Other characters such as & and quotes pass through unchanged.
         */
        private String matchParam(String param) {
            if (TextUtils.isEmpty(param)) {
                return "";
            }
            return param.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        }
    }

    private final String mRequestApi;
    private final IExtendListener mListener;
    /**
     * Null until a start succeeds and again after stop. It is guarded by the wrapper's own
     * monitor.
     */
    private HttpCore mHttpCore;

}
