/*
 * Holds the bucket, region, access and secret keys, token, key, url, content type and acceleration
 * flag read from a JSON object. It also holds a decoded file name, which AbsInfo resolves into the
 * file to upload.
 */
package com.pelnoren.chunk.app.tools.v2.upload.info;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONObject;

public class WasUploadInfo extends AbsInfo{

    private String bucket;
    private String region;
    private String accessKey;
    private String secretKey;
    private String token;
    private String fileName;
    private String key;
    private String url;
    /**
     * Starts as an empty string, so a null JSON object still leaves a non-null content type.
     */
    private String contentType = "";
    private int useAccelerate;

    public WasUploadInfo(JSONObject jsonObject){
        if (jsonObject != null) {
            this.bucket = jsonObject.optString("bucket");
            this.region = jsonObject.optString("region");
            this.accessKey = jsonObject.optString("accessKey");
            this.secretKey = jsonObject.optString("secretKey");
            this.token = jsonObject.optString("token");
            // Decoded as in QUploadInfo: URLDecoder first, and Uri.decode if it throws. An absent
            // fileName stays null, and a null JSON object leaves every string field except
            // contentType null.
            String fileName = jsonObject.optString("fileName", null);
            if (fileName != null) {
                try {
                    fileName = URLDecoder.decode(fileName, "UTF8");
                } catch (Exception unused) {
                    fileName = Uri.decode(fileName);
                }
            }
            this.fileName = fileName;
            this.key = jsonObject.optString("key");
            this.url = jsonObject.optString("url");
            this.useAccelerate = jsonObject.optInt("useAccelerate", 0);
            this.contentType = jsonObject.optString("contentType", "");
        }
    }

    public String getBucket(){
        return bucket;
    }

    public String getRegion(){
        return region;
    }

    public String getAccessKey(){
        return accessKey;
    }

    public String getSecretKey(){
        return secretKey;
    }

    public String getToken(){
        return token;
    }

    public String getFileName(){
        return fileName;
    }

    public String getKey(){
        return key;
    }

    public String getUrl(){
        return url;
    }

    public String getContentType(){
        return contentType;
    }

    /**
     * Only the exact value 1 counts as enabled; a missing key defaults to 0 and so gives false.
     */
    public boolean useAccelerate() {
        return useAccelerate == 1;
    }

    @Override
    public File provideFile(Context context) {
        // Unlike QUploadInfo, the resolved file is not stored, so each call resolves the path
        // again and may write another cache file.
        return super.provideFile(context, fileName);
    }
}
