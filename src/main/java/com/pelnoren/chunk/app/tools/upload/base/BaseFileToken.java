package com.pelnoren.chunk.app.tools.upload.base;

import org.json.JSONObject;

/**
 * 上传凭证：服务器为每个待上传文件返回的文件名（本地路径，与请求时的 filename 相同）、存储键与上传
 * token。marking records that the file has been uploaded.
 */
public class BaseFileToken {
    private final String fileName;
    private final String key;
    private final String token;
    private boolean marking;

    /**
     * A null object leaves every field null.
     */
    public BaseFileToken(JSONObject jsonObject) {
        if (jsonObject != null) {
            fileName = jsonObject.optString("filename", jsonObject.optString("fileName"));
            key = jsonObject.optString("key");
            token = jsonObject.optString("token");
        } else {
            fileName = null;
            key = null;
            token = null;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public String getKey() {
        return key;
    }

    public String getToken() {
        return token;
    }

    public boolean isMarking() {
        return marking;
    }

    public void setMarking(boolean marking) {
        this.marking = marking;
    }
}
