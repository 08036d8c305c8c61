/*
 * Holds one parsed response: JSON data, its response kind, error number and message, an authorize
 * token, two server time values and a debug flag, all read and written through package-level
 * accessors.
 */
package com.pelnoren.chunk.app.tools.http;

import org.json.JSONObject;

public final class HttpResponseResult {


    private JSONObject data;
    private HttpResponseEnum httpResponseEnum;
    private long errNo;
    private String errMsg;
    private String authorizeToken;
    private long serTime;
    private long serTimeMs;
    private boolean debuggable = false;


    JSONObject getData() {
        return data;
    }

    void setData(JSONObject data) {
        this.data = data;
    }

    HttpResponseEnum getHttpResponseEnum() {
        return httpResponseEnum;
    }

    void setHttpResponseEnum(HttpResponseEnum httpResponseEnum) {
        this.httpResponseEnum = httpResponseEnum;
    }

    long getErrNo() {
        return errNo;
    }

    void setErrNo(long errNo) {
        this.errNo = errNo;
    }

    String getErrMsg() {
        // A null message reads as "", so callers can use the text without a null check. The other
        // getters return what was stored, and an unset errNo or serTime reads as 0.
        return errMsg == null ? "" : errMsg;
    }

    void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    String getAuthorizeToken() {
        return authorizeToken;
    }

    void setAuthorizeToken(String authorizeToken) {
        this.authorizeToken = authorizeToken;
    }

    long getSerTime() {
        return serTime;
    }

    void setSerTime(long serTime) {
        this.serTime = serTime;
    }

    long getSerTimeMs() {
        return serTimeMs;
    }

    void setSerTimeMs(long serTimeMs) {
        this.serTimeMs = serTimeMs;
    }

    boolean debuggable() {
        return debuggable;
    }

    void debuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }
}
