package com.pelnoren.chunk.model.user.pic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One photo of the user's online album; elect marks it as chosen in the editing screens.
 */
public class PicInfo {
    private String photoId;
    private String url;
    private boolean elect;

    public PicInfo() {
    }

    public PicInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            setPhotoId(jsonObject.optString("photoId"));
            setUrl(jsonObject.optString("url"));
        }
    }

    /**
     * The photo ids, in list order, as the delete request sends them.
     */
    public static JSONArray toJson(ArrayList<PicInfo> picInfos) {
        JSONArray jsonArray = new JSONArray();
        if (picInfos != null) {
            for (PicInfo info : picInfos) {
                if (info != null) {
                    jsonArray.put(info.getPhotoId());
                }
            }
        }
        return jsonArray;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isElect() {
        return elect;
    }

    public void setElect(boolean elect) {
        this.elect = elect;
    }
}
