/*
 * Callback contract a client calls while handling one request: it records the request URI and
 * headers and receives start, write and read progress, retry, parse, failure, cancel and finish
 * messages.
 */
package com.pelnoren.http.client.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.net.URI;
import java.util.HashMap;

/**
 * 请求处理类接口
 */

public interface ResponseHandlerInterface {
    /**
     * 是否同步执行请求
     *
     * @return boolean
     */
    boolean hasSynchronousMode();

    void sendFinishMessage();

    void sendStartMessage();

    void sendCancelMessage();

    void sendParserMessage(int statusCode, HashMap<String, String> headers, byte[] responseBody);

    void sendFailureMessage(int statusCode, HashMap<String, String> headers, byte[] responseBody, Throwable error);

    void setRequestURI(URI requestURI);

    void setRequestHeaders(HashMap<String, String> requestHeaders);

    void setSynchronousMode(boolean use);

    URI getRequestURI();

    HashMap<String, String> getRequestHeaders();

    void sendRetryMessage(int retryNo, String message);

    void sendRetryMessage(int retryNo);

    void sendWriteProgressMessage(long writedBytes, long totalBytes);

    void sendReadProgressMessage(long restByteCount, long totalBytes);

    /**
     * This marker has SOURCE retention, so it only documents which parse-type ints are meant and
     * has no effect at runtime.
     */
    @Target({
            ElementType.PARAMETER,
            ElementType.FIELD,
            ElementType.METHOD,
            ElementType.LOCAL_VARIABLE})
    @Retention(RetentionPolicy.SOURCE)
    @interface ParseTypeDef {
    }

    /**
     * The two parse types use the distinct single-bit values 0x1 and 0x2.
     */
    interface ParseType {
        int Restful = 0x000001;
        int Http = 0x000002;
    }
}
