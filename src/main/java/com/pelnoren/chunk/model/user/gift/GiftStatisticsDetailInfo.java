/*
 * Parses one gift-statistics record: an id, the user it concerns, a total kdNum and the list of
 * gifts behind it, with each gift built as a GiftSimpleInfo.
 */
package com.pelnoren.chunk.model.user.gift;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftStatisticsDetailInfo {
    private int id;
    private BaseUserEntity user;
    private int allKdNum;
    private ArrayList<GiftSimpleInfo> gifList;

    /**
     * jsonObject must be non-null, because its methods are called without a check. gifList is
     * always a new list: it is empty when "giftList" is missing or empty, and otherwise holds one
     * GiftSimpleInfo per array slot.
     */
    public GiftStatisticsDetailInfo (JSONObject jsonObject){
            this.id = jsonObject.optInt("id");
            this.user = new BaseUserEntity(jsonObject.optJSONObject("user"));
            this.allKdNum = jsonObject.optInt("allKdNum");
        JSONArray jsonArray = jsonObject.optJSONArray("giftList");
        gifList = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                GiftSimpleInfo giftSimpleInfo = new GiftSimpleInfo(jsonArray.optJSONObject(i));
                gifList.add(giftSimpleInfo);
            }
        }

    }

    public int getId() {
        return id;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public int getAllKdNum() {
        return allKdNum;
    }

    public ArrayList<GiftSimpleInfo> getGifList() {
        return gifList;
    }
}
