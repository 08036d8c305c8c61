package com.pelnoren.chunk.model.user.pic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A file to upload, as the upload-token request describes it: its name (path) and size.
 */
public class FilesInfo {
    private String filename;
    private long size;

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * [{"filename": ..., "size": ...}, ...]; null when a put fails or there is no list.
     */
    public static JSONArray toJson(ArrayList<FilesInfo> filesInfos) {
        if (filesInfos == null) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (FilesInfo info : filesInfos) {
                if (info != null) {
                    JSONObject json = new JSONObject();
                    json.put("filename", info.filename);
                    json.put("size", info.size);
                    jsonArray.put(json);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return jsonArray;
    }
}
