package com.pelnoren.http.client.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnoren.http.client.interfaces.ResponseHandlerInterface;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * Turns the client's transport events into the on* callbacks: on the main looper, or on the calling
 * thread in synchronous mode. The body is parsed by processData on the sending thread.
 */
public abstract class AsyncHttpResponseHandler<DataType> implements ResponseHandlerInterface {
    protected static final int    SUCCESS_MESSAGE        = 0;
    protected static final int    FAILURE_MESSAGE        = 1;
    protected static final int    START_MESSAGE          = 2;
    protected static final int    FINISH_MESSAGE         = 3;
    protected static final int    READ_PROGRESS_MESSAGE  = 4;
    protected static final int    WRITE_PROGRESS_MESSAGE = 5;
    protected static final int    RETRY_MESSAGE          = 6;
    protected static final int    CANCEL_MESSAGE         = 7;
    protected static final String DEFAULT_CHARSET        = "UTF-8";

    private final int                     respParseType;
    private final Handler                 handler;
    private       Charset                 mCharset;
    private       URI                     requestURI;
    private       HashMap<String, String> requestHeaders;
    private       boolean                 useSynchronousMode;
    private       int                     failureCount;

    /**
     * @param respParseType {@link ParseType#Restful}: every status is parsed by processData;
     *                      {@link ParseType#Http}: a status outside 2xx is a failure.
     */
    protected AsyncHttpResponseHandler(int respParseType) {
        this.respParseType = respParseType;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                AsyncHttpResponseHandler.this.handleMessage(msg);
            }
        };
    }

    public final void setCharset(Charset charset) {
        mCharset = charset;
    }

    public final Charset getCharset() {
        return mCharset == null ? Charset.forName(DEFAULT_CHARSET) : mCharset;
    }

    @Override
    public boolean hasSynchronousMode() {
        return useSynchronousMode;
    }

    @Override
    public void setSynchronousMode(boolean use) {
        useSynchronousMode = use;
    }

    @Override
    public URI getRequestURI() {
        return requestURI;
    }

    @Override
    public void setRequestURI(URI requestURI) {
        this.requestURI = requestURI;
    }

    @Override
    public HashMap<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    @Override
    public void setRequestHeaders(HashMap<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    @Override
    public final void sendParserMessage(int statusCode, HashMap<String, String> headers, byte[] responseBody) {
        if (respParseType == ParseType.Http && (statusCode < 200 || statusCode >= 300)) {
            sendFailureMessage(statusCode, headers, responseBody, new IllegalStateException("http status " + statusCode));
            return;
        }
        try {
            DataType data = processData(responseBody, statusCode);
            sendMessage(SUCCESS_MESSAGE, new Object[]{statusCode, failureCount, headers, data,
                    (long) (responseBody == null ? 0 : responseBody.length)});
        } catch (Throwable t) {
            sendFailureMessage(0, headers, responseBody, t);
        }
    }

    @Override
    public final void sendFailureMessage(int statusCode, HashMap<String, String> headers, byte[] responseBody, Throwable error) {
        sendMessage(FAILURE_MESSAGE, new Object[]{statusCode, headers, responseBody, error});
    }

    @Override
    public final void sendStartMessage() {
        sendMessage(START_MESSAGE, null);
    }

    @Override
    public final void sendFinishMessage() {
        sendMessage(FINISH_MESSAGE, null);
    }

    @Override
    public final void sendCancelMessage() {
        sendMessage(CANCEL_MESSAGE, null);
    }

    @Override
    public final void sendRetryMessage(int retryNo) {
        failureCount++;
        sendMessage(RETRY_MESSAGE, new Object[]{retryNo});
    }

    @Override
    public final void sendRetryMessage(int retryNo, String message) {
        failureCount++;
        sendMessage(RETRY_MESSAGE, new Object[]{retryNo, message});
    }

    @Override
    public final void sendWriteProgressMessage(long writedBytes, long totalBytes) {
        sendMessage(WRITE_PROGRESS_MESSAGE, new Object[]{writedBytes, totalBytes});
    }

    @Override
    public final void sendReadProgressMessage(long restByteCount, long totalBytes) {
        sendMessage(READ_PROGRESS_MESSAGE, new Object[]{restByteCount, totalBytes});
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onCancel() {
    }

    public void onWriteProgress(long written, long totalSize) {
    }

    public void onReadProgress(long read, long totalSize) {
    }

    /**
     * @param failureCount how many retries this handler was told of before the success
     * @param responseSize bytes of the body
     */
    protected abstract void onSuccess(int statusCode, int failureCount, HashMap<String, String> headers,
                                      DataType response, long responseSize);

    protected abstract void onFailure(int statusCode, HashMap<String, String> headers, byte[] responseBody,
                                      Throwable error);

    protected abstract void onRetry(int retryNo);

    protected abstract void onRetry(int retryNo, String url);

    /**
     * Runs on the sending thread; whatever it throws is reported through onFailure.
     */
    protected abstract DataType processData(byte[] responseBody, int statusCode) throws Throwable;

    @SuppressWarnings("unchecked")
    protected void handleMessage(Message msg) {
        Object[] response = (Object[]) msg.obj;
        switch (msg.what) {
            case SUCCESS_MESSAGE:
                onSuccess((Integer) response[0], (Integer) response[1], (HashMap<String, String>) response[2],
                        (DataType) response[3], (Long) response[4]);
                break;
            case FAILURE_MESSAGE:
                onFailure((Integer) response[0], (HashMap<String, String>) response[1], (byte[]) response[2],
                        (Throwable) response[3]);
                break;
            case START_MESSAGE:
                onStart();
                break;
            case FINISH_MESSAGE:
                onFinish();
                break;
            case CANCEL_MESSAGE:
                onCancel();
                break;
            case READ_PROGRESS_MESSAGE:
                onReadProgress((Long) response[0], (Long) response[1]);
                break;
            case WRITE_PROGRESS_MESSAGE:
                onWriteProgress((Long) response[0], (Long) response[1]);
                break;
            case RETRY_MESSAGE:
                if (response.length == 1) {
                    onRetry((Integer) response[0]);
                } else {
                    onRetry((Integer) response[0], (String) response[1]);
                }
                break;
        }
    }

    private void sendMessage(int what, Object obj) {
        if (useSynchronousMode) {
            handleMessage(Message.obtain(null, what, obj));
        } else {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }
}
