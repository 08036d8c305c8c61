/*
 * Holds the token, bucket, key, url and decoded local path read from a JSON object, and resolves
 * that path to an upload file through AbsInfo. The resolved file is kept so toTimeoutLogJson can
 * report it with the other fields.
 */
package com.pelnoren.chunk.app.tools.v2.upload.info;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class QUploadInfo extends AbsInfo{

    private String token;
    private String fileLocalPath;
    private String bucket;
    private String key;
    private String url;
    private File providedFile;

    public QUploadInfo(JSONObject jsonObject){
        if (jsonObject != null) {
            // optString without a default yields an empty string for a missing key; fileName uses
            // a null default, so an absent name stays null.
            this.token = jsonObject.optString("token");
            String fileName = jsonObject.optString("fileName", null);
            if (fileName != null) {
                try {
                    // URLDecoder also turns '+' into a space. Uri.decode, used when URLDecoder
                    // throws (for example on a malformed % escape), leaves '+' alone.
                    fileName = URLDecoder.decode(fileName, "UTF8");
                } catch (Exception unused) {
                    fileName = Uri.decode(fileName);
                }
            }
            this.fileLocalPath = fileName;
            this.bucket = jsonObject.optString("bucket");
            this.key = jsonObject.optString("key");
            this.url = jsonObject.optString("url");
        }
    }

    public String getToken(){
        return token;
    }

    public String getFileLocalPath(){
        return fileLocalPath;
    }

    public String getBucket(){
        return bucket;
    }

    public String getKey(){
        return key;
    }

    public String getUrl(){
        return url;
    }

    @Override
    public File provideFile(Context context) {
        // Caches the result, including null, for getProvidedFile and the timeout log; those see a
        // file only after this has been called.
        File file = super.provideFile(context, fileLocalPath);
        providedFile = file;
        return file;
    }

    public File getProvidedFile(){
        return providedFile;
    }

    /********* timeout log **********/
    public JSONObject toTimeoutLogJson() {
        return toTimeoutLogJson(-1);
    }

    /**
     * The percent key is added only for values above zero, so the no-argument form, which passes
     * -1, omits it. JSONObject.put with a null value removes the key, so null fields are absent. A
     * JSONException keeps whatever was added so far.
     */
    public JSONObject toTimeoutLogJson(int percent) {
        JSONObject result = new JSONObject();
        try {
            result.put("bucket", this.bucket);
            result.put("fileLocalPath", this.fileLocalPath);
            result.put("key", this.key);
            result.put("url", this.url);
            if (this.providedFile != null) {
                result.put("providedFile", this.providedFile.getAbsolutePath());
                result.put("providedFileExists", this.providedFile.exists());
            }
            if (percent > 0) {
                result.put("percent", percent);
            }
        } catch (JSONException e) {
        }
        return result;
    }
}
