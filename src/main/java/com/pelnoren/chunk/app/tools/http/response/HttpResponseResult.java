/*
 * Plain value holder that HttpResponseEx fills with the parse outcome, error code and message,
 * token, server time and data payload.
 */
package com.pelnoren.chunk.app.tools.http.response;

import org.json.JSONObject;

public class HttpResponseResult{

    private HttpResponseEnum httpResponseEnum;
    /**
     * Stored as long but filled from an int; 0 also appears when errno was never set, as on a
     * cache hit.
     */
    private long errno;
    private String errmsg;
    private String authorizeToken;
    private long serTime;
    /**
     * Set only for the NORMAL case; otherwise it stays null.
     */
    private JSONObject data;

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public HttpResponseEnum getHttpResponseEnum() {
        return httpResponseEnum;
    }

    public void setHttpResponseEnum(HttpResponseEnum httpResponseEnum) {
        this.httpResponseEnum = httpResponseEnum;
    }

    public long getErrno() {
        return errno;
    }

    public void setErrno(long errno) {
        this.errno = errno;
    }

    public String getErrmsg() {
        // Returns "" instead of null, so callers can show it directly even when no message was
        // parsed.
        return errmsg != null ? errmsg : "";
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getAuthorizeToken() {
        return authorizeToken;
    }

    public void setAuthorizeToken(String authorizeToken) {
        this.authorizeToken = authorizeToken;
    }

    public long getSerTime() { return serTime; }

    public void setSerTime(long serTime) { this.serTime = serTime; }


}
