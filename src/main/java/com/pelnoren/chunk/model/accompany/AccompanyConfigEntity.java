/*
 * Reads the accompaniment configuration from a JSON object into read-only fields, with getters and
 * no setters. The constructor is the only place values are set. The "upload" sub-object supplies
 * the text and URL, and the "hotChorusUsers" array supplies BaseUserEntity items.
 */
package com.pelnoren.chunk.model.accompany;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 伴奏配置
 */
public class AccompanyConfigEntity {


    private int uploadTotal;
    private String uploadText;
    private String uploadUrl;

    private int beatLinkImportSwitch;
    private String disclaimerUrl;
    private String mImportConfig;
    private String predictDuetVideoUrl;

    public int getUploadTotal() {
        return uploadTotal;
    }

    public String getUploadText() {
        return uploadText;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public int getBeatLinkImportSwitch() {
        return beatLinkImportSwitch;
    }

    public String getDisclaimerUrl() {
        return disclaimerUrl;
    }

    public String getImportConfig() {
        return mImportConfig;
    }

    public List<BaseUserEntity> getUserEntities() {
        return userEntities;
    }

    public String getPredictDuetVideoUrl() {
        return predictDuetVideoUrl;
    }

    /**
     * Assigned in both constructor branches, so it is never null. It is empty when the JSON or its
     * array is missing.
     */
    private final List<BaseUserEntity> userEntities;

    /**
     * A null jsonObject leaves every field at its Java default (0 or null) with an empty user
     * list. Missing keys give 0 through optInt and an empty string through optString.
     */
    public AccompanyConfigEntity(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.uploadTotal = jsonObject.optInt("uploadTotal");
            JSONObject mUploadObject = jsonObject.optJSONObject("upload");
            // Without an "upload" object, uploadText and uploadUrl stay null rather than empty.
            if (mUploadObject != null) {
                this.uploadText = mUploadObject.optString("text");
                this.uploadUrl = mUploadObject.optString("url");
            }

            this.beatLinkImportSwitch = jsonObject.optInt("beatLinkImportSwitch");
            this.disclaimerUrl = jsonObject.optString("disclaimerUrl");
            this.mImportConfig = jsonObject.optString("beatLinkImportConfig");
            this.predictDuetVideoUrl = jsonObject.optString("predictDuetVideoUrl");

            this.userEntities = new ArrayList<>();
            JSONArray mUserArray = jsonObject.optJSONArray("hotChorusUsers");
            if(mUserArray != null){
                for (int i = 0; i < mUserArray.length(); i++) {
                    JSONObject mUserObject = mUserArray.optJSONObject(i);
                    // Array entries that are not JSON objects are skipped, so the list can be
                    // shorter than the array.
                    if(mUserObject != null){
                        userEntities.add(new BaseUserEntity(mUserObject));
                    }
                }
            }
        } else {
            this.userEntities = new ArrayList<>();
        }
    }
}
