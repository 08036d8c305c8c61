/*
 * Base for upload jobs: holds the target URL, HTTP method and file name read from the JSON params,
 * plus the status, body and headers of the last reply. Subclasses send through upload() and report
 * through getResponse(). parseUploadResponse is the shared step that fills the result fields
 * between those two calls.
 */
package com.pelnoren.chunk.app.tools.fileupload;

import com.pelnoren.chunk.app.utils.JsonUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个文件或者分块的基本配置信息，各种文件上传的子类需要继承实现。
 */
public abstract class FileModel {

    public enum ModeEnum {
        form("form"), block("block");

        String type;

        ModeEnum(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    public enum ContentType {
        audio("audio/x-m4a"),
        image("image/jpeg");

        private ContentType(String value) {
            this.value = value;
        }

        public String value;
    }

    protected ModeEnum type;
    protected String filepath;
    protected String filename;
    protected String url;
    protected String method;
    protected long size;
    protected long uploaded;
    protected JSONObject resultHeaders;
    protected int code;
    protected String body;
    protected OnWriteStreamListener mOnWriteStreamListener;

    /**
     * Only filename, method and uploadUrl are read here; subclasses read their own keys from the
     * same params.
     */
    FileModel(JSONObject params, String filepath, OnWriteStreamListener listener) {
        this.filepath = filepath;
        this.filename = JsonUtils.getString(params, "filename");
        this.method = JsonUtils.getString(params, "method");
        this.url = JsonUtils.getString(params, "uploadUrl");
        this.mOnWriteStreamListener = listener;
    }


    protected void parseUploadResponse(Header[] headers, String body, int code) {
        this.code = code;
        this.body = body;
        // A fresh object each call, so headers from an earlier reply never carry over; with null
        // headers it stays empty. Repeated header names overwrite each other, so the last value
        // wins.
        resultHeaders = new JSONObject();
        if (headers != null) {
            for (Header header : headers) {
                try {
                    resultHeaders.put(header.getName(), header.getValue());
                } catch (JSONException e) {
                }
            }
        }
    }

    abstract OnUploadListener.UploadCodeEnum upload();

    abstract JSONObject getResponse();
}
