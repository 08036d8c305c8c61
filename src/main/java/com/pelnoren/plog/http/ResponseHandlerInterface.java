package com.pelnoren.plog.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.net.URI;
import java.util.HashMap;

/**
 * Callback contract used by HttpRequestClient: start comes before enqueue, and every path except a
 * retry ends with a finish after a parse, failure or cancel.
 */
public interface ResponseHandlerInterface {
    void sendFinishMessage();

    void sendStartMessage();

    void sendCancelMessage();

    /**
     * Sent for any HTTP status, not only 2xx, with the full body bytes; headers hold one value per
     * name.
     */
    void sendParserMessage(int statusCode, HashMap<String, String> headers, byte[] responseBody);

    /**
     * The client always uses status 0 and null headers and body, because these failures happen
     * before a response is read.
     */
    void sendFailureMessage(int statusCode, HashMap<String, String> headers, byte[] responseBody, Throwable error);

    /**
     * Sent instead of a failure when a DNS problem is judged recoverable; the client always passes
     * 1 as retryNo.
     */
    void sendRetryMessage(int retryNo);
    /**
     * Carries the protect domain the caller should retry against; it is never empty when sent.
     */
    void sendRetryMessage(int retryNo, String protectDomain);

    void sendWriteProgressMessage(long bytesWritten, long bytesTotal);

    void sendReadProgressMessage(long bytesRead, long bytesTotal);

    /**
     * Returns the request headers of this handler
     *
     * @return request HTTP headers
     */
    HashMap<String, String> getRequestHeaders();

    /**
     * Returns the URI which this handler is accessing or null, if not provided
     *
     * @return request's URI
     */
    URI getRequestURI();

    /**
     * Sets the request headers of this handler
     *
     * @param requestHeaders map of request headers
     */
    void setRequestHeaders(HashMap<String, String> requestHeaders);

    /**
     * Sets the URI which this handler is accessing
     *
     * @param requestURI request's URI
     */
    void setRequestURI(URI requestURI);

    /**
     * Returns whether synchronous mode is set
     *
     * @return true when synchronous mode is set
     */
    boolean hasSynchronousMode();

    /**
     * Sets synchronous mode
     *
     * @param sync whether to use synchronous mode
     */
    void setSynchronousMode(boolean sync);

    interface ParseType {
        int Restful = 0x01;
        int Http = 0x02;
    }

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface ParseTypeDef {
    }
}
