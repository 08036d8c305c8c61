/*
 * Holds upload settings read from a JSON object: connect and socket timeouts, a retry limit and a
 * ping domain. A missing number becomes -1 and a missing domain an empty string, and a null object
 * gives those defaults for all four.
 */
package com.pelnoren.chunk.app.tools.v2.upload.info;

import org.json.JSONObject;

public final class AWSUploadConfig {
    public final int maxErrRetry;
    public final int socketTimeout;
    public final int connectTimeout;
    public final String pingDomain;
    public AWSUploadConfig(JSONObject jsonObject) {
        if (jsonObject != null) {
            connectTimeout = jsonObject.optInt("connectTimeout", -1);
            socketTimeout = jsonObject.optInt("socketTimeout", -1);
            maxErrRetry = jsonObject.optInt("maxErrRetry", -1);
            pingDomain = jsonObject.optString("pingDomain", "");
        }else {
            maxErrRetry = socketTimeout = connectTimeout = -1;
            pingDomain = "";
        }
    }
}
