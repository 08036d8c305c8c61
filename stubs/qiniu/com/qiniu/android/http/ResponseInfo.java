// Stand-in for Qiniu Android SDK 8.x's ResponseInfo (Maven Central serves only 7.5.2, whose API does not fit).
package com.qiniu.android.http;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

public final class ResponseInfo {

    public static final int Cancelled = -2;
    public static final int InvalidArgument = -4;
    public static final int InvalidFile = -3;
    public static final int InvalidToken = -5;

    public final int statusCode;
    public final String reqId;
    public final String xlog;
    public final String xvia;
    public final String host;
    public final String error;
    public final String message;
    public final JSONObject response;
    public final Map<String, String> responseHeader;
    public final long timeStamp;
    public final long sent;
    public final String id;

    public ResponseInfo(int statusCode, String error, JSONObject response, long sent) {
        this.statusCode = statusCode;
        this.reqId = "";
        this.xlog = "";
        this.xvia = "";
        this.host = "";
        this.error = error;
        this.message = error;
        this.response = response;
        this.responseHeader = Collections.emptyMap();
        this.timeStamp = System.currentTimeMillis() / 1000;
        this.sent = sent;
        this.id = Long.toHexString(System.nanoTime());
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    public boolean isCancelled() {
        return statusCode == Cancelled;
    }

    public boolean isHostUnavailable() {
        return false;
    }

    public boolean isNetworkBroken() {
        return false;
    }

    public boolean isNotQiniu() {
        return false;
    }

    public boolean isServerError() {
        return statusCode >= 500 && statusCode < 600;
    }

    public boolean isTlsError() {
        return false;
    }

    @Override
    public String toString() {
        return "{ResponseInfo:" + id + ",status:" + statusCode + ",error:" + error + ",sent:" + sent + "}";
    }
}
