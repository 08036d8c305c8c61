/*
 * Holds one album: a host string and the photos parsed into PicInfo items.
 */
package com.pelnoren.chunk.model.user.pic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPicInfo {
    private String host;
    private ArrayList<PicInfo> picInfo;

    /**
     * Package-private, so only code in this package, such as UserPicData, can build it. A missing
     * "photos" array leaves picInfo null, while an empty array gives an empty list. Slots that are
     * not JSON objects are skipped, so two objects and one number yield two items.
     */
    UserPicInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            setHost(jsonObject.optString("host"));
            JSONArray jsonArray = jsonObject.optJSONArray("photos");
            if (jsonArray != null) {
                ArrayList<PicInfo> picInfoList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject picJson = jsonArray.optJSONObject(i);
                    if (picJson != null) {
                        PicInfo Info = new PicInfo(picJson);
                        picInfoList.add(Info);
                    }
                }
                setPicInfo(picInfoList);
            }

        }
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }


    public ArrayList<PicInfo> getPicInfo() {
        return picInfo;
    }

    public void setPicInfo(ArrayList<PicInfo> picInfo) {
        this.picInfo = picInfo;
    }
}
