package com.pelnoren.plog.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * Turns transport events into messages and delivers them to the on* callbacks, either through a
 * Handler on the given looper or directly on the calling thread.
 */
public abstract class AsyncHttpResponseHandler<DataType> implements ResponseHandlerInterface {
    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;
    protected static final int START_MESSAGE = 2;
    protected static final int FINISH_MESSAGE = 3;
    protected static final int READ_PROGRESS_MESSAGE = 4;
    protected static final int WRITE_PROGRESS_MESSAGE = 5;
    protected static final int RETRY_MESSAGE = 6;
    protected static final int CANCEL_MESSAGE = 7;
    protected static final String DEFAULT_CHARSET = "UTF-8";
    private static final String LOG_TAG = "ResponseHandler";
    protected static final String UTF8_BOM = "\uFEFF"; // UTF-8 byte order mark
    private Charset mCharset;
    private Handler handler;
    private URI requestURI = null;
    private HashMap<String, String> requestHeaders = null;
    private Looper looper = null;
    private boolean useSynchronousMode;


    public final void setCharset(Charset charset) {
        mCharset = charset;
    }

    public final Charset getCharset() {
        // Falls back to UTF-8 when no charset was set.
        return mCharset == null ? Charset.forName(DEFAULT_CHARSET) : mCharset;
    }

    @Override
    public URI getRequestURI() {
        return requestURI;
    }

    @Override
    public HashMap<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    @Override
    public void setRequestURI(URI requestURI) {
        this.requestURI = requestURI;
    }

    @Override
    public void setRequestHeaders(HashMap<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public boolean getUseSynchronousMode() {
        return useSynchronousMode;
    }

    /**
     * A handler exists only in asynchronous mode, so sendMessage and postRunnable run directly
     * whenever it is null.
     */
    public void setUseSynchronousMode(boolean sync) {
        // A looper must be prepared before setting asynchronous mode.
        if (!sync && looper == null) {
            sync = true;
            Log.w(LOG_TAG, "Current thread has not called Looper.prepare(). Forcing synchronous mode.");
        }

        // If using asynchronous mode.
        if (!sync && handler == null) {
            // Create a handler on the looper to deliver messages
            handler = new ResponderHandler(this, looper);
        } else if (sync && handler != null) {
            // Null out handler
            handler = null;
        }

        useSynchronousMode = sync;
    }

    public AsyncHttpResponseHandler() {
        this(Looper.getMainLooper());
    }

    /**
     * A null looper means the calling thread's looper. If that thread has none,
     * setUseSynchronousMode(false) below switches to synchronous mode.
     */
    public AsyncHttpResponseHandler(Looper looper) {
        this.looper = looper == null ? Looper.myLooper() : looper;

        // Use asynchronous mode by default.
        setUseSynchronousMode(false);
    }

    public void onWriteProgress(long written, long totalSize) {

    }

    public void onReadProgress(long read, long totalSize) {

    }

    @Override
    public final void sendReadProgressMessage(long read, long totalSize) {
        sendMessage(obtainMessage(READ_PROGRESS_MESSAGE, new Object[]{
                Long.valueOf(read), Long.valueOf(totalSize)}));
    }

    @Override
    public void sendWriteProgressMessage(long written, long totalSize) {
        sendMessage(obtainMessage(WRITE_PROGRESS_MESSAGE, new Object[]{
                Long.valueOf(written), Long.valueOf(totalSize)}));
    }

    /**
     * processData runs on the sending thread. If it throws, a failure with status 0 is sent
     * instead of a success.
     */
    public final void sendSuccessMessage(int statusCode,
                                         HashMap<String, String> headers, byte[] responseBody) {
        try {
            DataType data = processData(responseBody, statusCode);
            sendMessage(obtainMessage(SUCCESS_MESSAGE,
                    new Object[]{Integer.valueOf(statusCode), headers, data,
                            Long.valueOf(responseBody == null ? 0 : responseBody.length)}));
        } catch (Throwable t) {
            sendFailureMessage(0, headers,
                    responseBody, t);
        }
    }

    @Override
    public final void sendFailureMessage(int statusCode,
                                         HashMap<String, String> headers, byte[] responseBody,
                                         Throwable error) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{
                Integer.valueOf(statusCode), headers, responseBody, error}));
    }

    @Override
    public final void sendStartMessage() {
        sendMessage(obtainMessage(START_MESSAGE, null));
    }

    @Override
    public final void sendFinishMessage() {
        sendMessage(obtainMessage(FINISH_MESSAGE, null));
    }

    /**
     * The one-argument form reaches onRetry(int), the two-argument form onRetry(int, String).
     */
    @SuppressWarnings("unused")
    @Override
    public final void sendRetryMessage(int retryNo) {
        sendMessage(obtainMessage(RETRY_MESSAGE, new Object[]{retryNo}));
    }

    @Override
    public final void sendRetryMessage(int retryNo, String url) {
        sendMessage(obtainMessage(RETRY_MESSAGE, new Object[]{retryNo, url}));
    }

    @Override
    public final void sendCancelMessage() {
        sendMessage(obtainMessage(CANCEL_MESSAGE, null));
    }

    /**
     * Fired when the request is started, override to handle in your own code
     */
    public void onStart() {
    }

    /**
     * Fired in all cases when the request is finished, after both success and failure, override to
     * handle in your own code
     */
    public void onFinish() {
    }

    /**
     * Fired when a request returns successfully, override to handle in your own code
     *
     * @param statusCode   the status code of the response
     * @param headers      return headers, if any
     * @param responseBody the processed body of the HTTP response
     * @param responseSize the size of the response
     */
    protected abstract void onSuccess(int statusCode,
                                      HashMap<String, String> headers, DataType responseBody,
                                      long responseSize);

    /**
     * Fired when a request fails and needs to be retried
     *
     * @param retryNo number of retry
     */
    protected abstract void onRetry(int retryNo);

    /**
     * Fired when a request fails and needs to be retried
     *
     * @param retryNo number of retry
     * @param url     host to retry with
     */
    protected abstract void onRetry(int retryNo, String url);

    /**
     * Fired when a request returns, but encounters a problem on its end, override to handle in your
     * own code
     *
     * @param statusCode   the status code of the response
     * @param headers      return headers, if any
     * @param responseBody the response body, if any
     * @param error        the underlying cause of the failure
     */
    protected abstract void onFailure(int statusCode,
                                      HashMap<String, String> headers, byte[] responseBody,
                                      Throwable error);

    /**
     * Override to manually process data in a different way before handing off to handlers.
     */
    protected abstract DataType processData(byte[] responseBody, final int statusCode)
            throws Throwable;

    /**
     * Fired when the request is cancelled/aborted, override to handle in your own code
     */
    public void onCancel() {
    }

    // Dispatches messages to the callbacks (on the looper's thread, or the current thread in
    // synchronous mode)
    protected void handleMessage(Message msg) {
        Object[] response;

        switch (msg.what) {
            case SUCCESS_MESSAGE:
                response = (Object[]) msg.obj;
                if (response != null && response.length >= 4) {
                    onSuccess((Integer) response[0],
                            (HashMap) response[1], (DataType) response[2],
                            (Long) response[3]);
                }
                break;
            case FAILURE_MESSAGE:
                response = (Object[]) msg.obj;
                if (response != null && response.length >= 4) {
                    onFailure((Integer) response[0],
                            (HashMap) response[1], (byte[]) response[2],
                            (Throwable) response[3]);
                }
                break;
            case START_MESSAGE:
                onStart();
                break;
            case FINISH_MESSAGE:
                onFinish();
                break;
            case READ_PROGRESS_MESSAGE:
                response = (Object[]) msg.obj;
                // Exceptions from the progress callbacks are swallowed so progress reporting
                // cannot break the request flow.
                try {
                    if (response != null && response.length == 2) {
                        onReadProgress((Long) response[0], (Long) response[1]);
                    }
                } catch (Throwable t) {
                }
                break;
            case WRITE_PROGRESS_MESSAGE:
                response = (Object[]) msg.obj;
                try {
                    if (response != null && response.length == 2) {
                        onWriteProgress((Long) response[0], (Long) response[1]);
                    }
                } catch (Throwable t) {
                }
                break;
            case RETRY_MESSAGE:
                response = (Object[]) msg.obj;
                // A payload of one element goes to onRetry(int), two to onRetry(int, String); any
                // other length is ignored.
                if (response != null) {
                    if (response.length == 1) {
                        onRetry((Integer) response[0]);
                    } else if (response.length == 2) {
                        onRetry((Integer) response[0], (String) response[1]);
                    }
                }
                break;
            case CANCEL_MESSAGE:
                onCancel();
                break;
        }
    }

    protected void sendMessage(Message msg) {
        if (getUseSynchronousMode() || handler == null) {
            handleMessage(msg);
        } else if (!Thread.currentThread().isInterrupted()) {
            AssertUtils.asserts(handler != null, "handler should not be null!");
            handler.sendMessage(msg);
        }
    }

    protected void postRunnable(Runnable runnable) {
        if (runnable != null) {
            if (getUseSynchronousMode() || handler == null) {
                // This response handler is synchronous, run on current thread
                runnable.run();
            } else {
                // Otherwise, run on provided handler
                AssertUtils.asserts(handler != null, "handler should not be null!");
                handler.post(runnable);
            }
        }
    }

    protected Message obtainMessage(int responseMessage, Object response) {
        // The message targets the current handler, which may be null in synchronous mode; it is
        // then only passed straight to handleMessage.
        return Message.obtain(handler, responseMessage, response);
    }

    protected Message obtainMessage(int responseMessage, Object response, int arg1, int arg2) {
        return Message.obtain(handler, responseMessage, arg1, arg2, response);
    }

    /**
     * Static nested class, so it holds the responder only through the field and not as an implicit
     * outer reference.
     */
    private static class ResponderHandler extends Handler {
        private final AsyncHttpResponseHandler mResponder;

        ResponderHandler(AsyncHttpResponseHandler mResponder, Looper looper) {
            super(looper);
            this.mResponder = mResponder;
        }

        @Override
        public void handleMessage(Message msg) {
            mResponder.handleMessage(msg);
        }
    }
}
