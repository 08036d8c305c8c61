package com.pelnoren.chunk.app.tools.v2.upload.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已上传完成的文件：上传凭证、本地路径、存储桶、存储键与访问地址，由
 * {@link UploadTask#addCompleteInfo} 从七牛或 AWS 的上传参数生成。
 */
public class UploadInfo {
    private final String token;
    private final String fileLocalPath;
    private final String bucket;
    private final String key;
    private final String url;

    public UploadInfo(String token, String fileLocalPath, String bucket, String key, String url) {
        this.token = token;
        this.fileLocalPath = fileLocalPath;
        this.bucket = bucket;
        this.key = key;
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The file's entry in an upload timeout report, in the same form as
     * {@link QUploadInfo#toTimeoutLogJson()}.
     */
    public JSONObject toTimeoutLogJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("bucket", this.bucket);
            result.put("fileLocalPath", this.fileLocalPath);
            result.put("key", this.key);
            result.put("url", this.url);
        } catch (JSONException e) {
        }
        return result;
    }
}
