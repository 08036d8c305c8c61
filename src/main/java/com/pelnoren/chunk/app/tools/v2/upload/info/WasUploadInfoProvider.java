/*
 * Supplies fixed AWS session credentials to the AWS SDK. They can be built from a JSON object, a
 * WasUploadInfo, three separate strings, or a JSON string. The values are set once in a
 * constructor and returned unchanged on every request.
 */
package com.pelnoren.chunk.app.tools.v2.upload.info;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicSessionCredentials;
import com.pelnoren.chunk.app.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc AWS授权
 */
public class WasUploadInfoProvider implements AWSCredentialsProvider {

    private final String accessKey;
    private final String secretKey;
    private final String sessionToken;

    /**
     * The JSON keys read are "accessKey", "secretKey" and "token". For a missing key, optString
     * yields an empty string rather than null, while a null object leaves all three fields null.
     */
    public WasUploadInfoProvider(JSONObject jsonObject) {
        if (jsonObject != null) {
            accessKey = jsonObject.optString("accessKey");
            secretKey = jsonObject.optString("secretKey");
            sessionToken = jsonObject.optString("token");
        } else {
            accessKey = null;
            secretKey = null;
            sessionToken = null;
        }
    }

    public WasUploadInfoProvider(WasUploadInfo uploadInfo) {
        if (uploadInfo != null) {
            accessKey = uploadInfo.getAccessKey();
            secretKey = uploadInfo.getSecretKey();
            sessionToken = uploadInfo.getToken();
        } else {
            accessKey = null;
            secretKey = null;
            sessionToken = null;
        }
    }

    public WasUploadInfoProvider(String accessKey, String secretKey, String sessionToken) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.sessionToken = sessionToken;
    }

    /**
     * Parses the string with JsonUtils.getJSONObject and passes the result to the JSONObject
     * constructor, so a null result leaves every field null.
     */
    public WasUploadInfoProvider(String wasUploadInfo) throws JSONException {
        this(JsonUtils.getJSONObject(wasUploadInfo));
    }

    /**
     * Returns a new credentials object on each call, built from the final fields.
     */
    @Override
    public AWSCredentials getCredentials() {
        return new BasicSessionCredentials(accessKey, secretKey, sessionToken);
    }

    /**
     * Nothing to reload, because the three fields are final and only set in a constructor.
     */
    @Override
    public void refresh() {

    }
}
