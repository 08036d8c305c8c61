package com.pelnoren.chunk.media.v55;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Server base of the media proxy: NanoHTTPD 2.3.1 (as served) with what the proxy adds to it. Each
 * session knows the proxy request its path names, responses tell when their transfer ends, and a
 * resource's transfers and cache task can be stopped by its tag.
 */
abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

    /**
     * Told to end the transfer of a response.
     */
    interface HcResponseListener {
        void onStop();
    }

    /**
     * A request to the proxy, with the proxy request its path names (null when the path names
     * none).
     */
    interface IHTTPSession extends fi.iki.elonen.NanoHTTPD.IHTTPSession {
        ProxyRequestEx getProxyRequestEx();

        /**
         * Registers the listener that ends this session's transfer when its resource is stopped.
         */
        void setListener(HcResponseListener listener);
    }

    /**
     * A response whose end of transfer is reported to its online listener and to its session.
     */
    static class Response extends fi.iki.elonen.NanoHTTPD.Response {
        private ProxyResponseEx.IHcResponseExOnlineListener mOnlineListener;
        private Session mSession;
        private long mRangeStartPos;

        protected Response(IStatus status, String mimeType, InputStream data, long totalBytes) {
            super(status, mimeType, data, totalBytes);
        }

        /**
         * Where in the resource this response's data starts.
         */
        void setRangeStartPos(long rangeStartPos) {
            mRangeStartPos = rangeStartPos;
        }

        /**
         * The data comes from a cache file that is still being downloaded: reads wait until the
         * download has passed the read position (see CacheFollowingInputStream).
         */
        void setHcProxyResponseInfo(ProxyResponseEx info) {
            if (info != null && getData() != null) {
                setData(new CacheFollowingInputStream(getData(), info, mRangeStartPos));
            }
        }

        void setHcResponseExOnlineListener(ProxyResponseEx.IHcResponseExOnlineListener listener) {
            mOnlineListener = listener;
        }

        HcResponseListener getHcResponseListener() {
            return () -> {
                closeConnection(true);
                try {
                    close();
                } catch (IOException e) {
                    ProxyUtils.logout("close response", e);
                }
            };
        }

        @Override
        protected void send(OutputStream outputStream) {
            try {
                super.send(outputStream);
            } finally {
                if (mSession != null) {
                    mSession.release();
                }
                if (mOnlineListener != null) {
                    mOnlineListener.onResponseOnlineClose();
                }
            }
        }
    }

    protected final MediaCacheManager mMediaCacheManager = new MediaCacheManager();

    /**
     * Transfers in progress, each under the tags of the resource it serves.
     */
    private final List<Session> mSessions = new ArrayList<>();

    NanoHTTPD(String hostname, int port) {
        super(hostname, port);
    }

    String getHostName() {
        return getHostname();
    }

    int getHostPort() {
        return getListeningPort();
    }

    void ignoreLastCacheUrl() {
        mMediaCacheManager.ignoreLastCacheUrl();
    }

    void destroy() {
        mMediaCacheManager.destroy();
    }

    public abstract Response serve(IHTTPSession session);

    @Override
    public final fi.iki.elonen.NanoHTTPD.Response serve(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
        Session proxySession = new Session(session);
        Response response = serve(proxySession);
        if (response != null) {
            response.mSession = proxySession;
        }
        return response;
    }

    @Override
    public void stop() {
        super.stop();
        mMediaCacheManager.stop();
    }

    /**
     * Stops the cache task of the resource with this tag and ends every transfer of it.
     */
    void onStopConnection(String tag, String url) {
        ProxyUtils.logout("stop connection " + url);
        mMediaCacheManager.stop(tag);
        List<Session> stopped = new ArrayList<>();
        synchronized (mSessions) {
            for (Session session : mSessions) {
                if (session.hasTag(tag)) {
                    stopped.add(session);
                }
            }
        }
        for (Session session : stopped) {
            session.stop();
        }
    }

    public static Response newFixedLengthResponse(Response.IStatus status, String mimeType, String txt) {
        byte[] bytes = txt == null ? new byte[0] : txt.getBytes(StandardCharsets.UTF_8);
        return newFixedLengthResponse(status, mimeType, new ByteArrayInputStream(bytes), bytes.length);
    }

    public static Response newFixedLengthResponse(Response.IStatus status, String mimeType, InputStream data, long totalBytes) {
        return new Response(status, mimeType, data, totalBytes);
    }

    public static Response newChunkedResponse(Response.IStatus status, String mimeType, InputStream data) {
        return new Response(status, mimeType, data, -1);
    }

    /**
     * Reads a cache file while its download goes on: a read past the downloaded length waits for
     * more data, and ends the data when the download is cancelled, complete, or has made no
     * progress for MAX_WAIT_MILLIS.
     */
    private static final class CacheFollowingInputStream extends InputStream {
        private static final long WAIT_STEP_MILLIS = 50;
        private static final long MAX_WAIT_MILLIS = 30_000;
        private final InputStream mIn;
        private final ProxyResponseEx mInfo;
        private long mPosition;

        CacheFollowingInputStream(InputStream in, ProxyResponseEx info, long position) {
            mIn = in;
            mInfo = info;
            mPosition = position;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            int read = read(one, 0, 1);
            return read <= 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            long waited = 0;
            long available = mInfo.getResponseLength() - mPosition;
            while (available <= 0) {
                if (mInfo.isCancel() || mInfo.isResponseComplete() || waited >= MAX_WAIT_MILLIS) {
                    return -1;
                }
                try {
                    Thread.sleep(WAIT_STEP_MILLIS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return -1;
                }
                waited += WAIT_STEP_MILLIS;
                available = mInfo.getResponseLength() - mPosition;
            }
            int read = mIn.read(b, off, (int) Math.min(len, available));
            if (read > 0) {
                mPosition += read;
            }
            return read;
        }

        @Override
        public void close() throws IOException {
            mIn.close();
        }
    }

    private final class Session implements IHTTPSession {
        private final fi.iki.elonen.NanoHTTPD.IHTTPSession mSession;
        private ProxyRequestEx mProxyRequestEx;
        private boolean mResolved;
        private HcResponseListener mListener;

        Session(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
            mSession = session;
        }

        @Override
        public ProxyRequestEx getProxyRequestEx() {
            if (!mResolved) {
                mResolved = true;
                mProxyRequestEx = ProxyUtils.getResolveToProxyRequestEx(getHostName() + ":" + getHostPort(), getUri());
            }
            return mProxyRequestEx;
        }

        @Override
        public void setListener(HcResponseListener listener) {
            mListener = listener;
            if (listener != null) {
                synchronized (mSessions) {
                    mSessions.add(this);
                }
            }
        }

        boolean hasTag(String tag) {
            ProxyRequestEx request = getProxyRequestEx();
            return tag != null && request != null
                    && (tag.equals(request.getOnlineResUrlTag()) || tag.equals(request.getLocalFileTag()));
        }

        void stop() {
            HcResponseListener listener = mListener;
            if (listener != null) {
                listener.onStop();
            }
        }

        void release() {
            synchronized (mSessions) {
                mSessions.remove(this);
            }
        }

        @Override
        public void execute() throws IOException {
            mSession.execute();
        }

        @Override
        public CookieHandler getCookies() {
            return mSession.getCookies();
        }

        @Override
        public Map<String, String> getHeaders() {
            return mSession.getHeaders();
        }

        @Override
        public InputStream getInputStream() {
            return mSession.getInputStream();
        }

        @Override
        public Method getMethod() {
            return mSession.getMethod();
        }

        @Override
        @Deprecated
        public Map<String, String> getParms() {
            return mSession.getParms();
        }

        @Override
        public Map<String, List<String>> getParameters() {
            return mSession.getParameters();
        }

        @Override
        public String getQueryParameterString() {
            return mSession.getQueryParameterString();
        }

        @Override
        public String getUri() {
            return mSession.getUri();
        }

        @Override
        public void parseBody(Map<String, String> files) throws IOException, ResponseException {
            mSession.parseBody(files);
        }

        @Override
        public String getRemoteIpAddress() {
            return mSession.getRemoteIpAddress();
        }

        @Override
        public String getRemoteHostName() {
            return mSession.getRemoteHostName();
        }
    }
}
