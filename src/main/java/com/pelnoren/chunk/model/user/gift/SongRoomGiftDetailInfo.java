/*
 * Parses one gift entry of a song room list: the giver, an amount, a creation time and a list of
 * gifts. Each gift is parsed by GiftSimpleInfo.
 */
package com.pelnoren.chunk.model.user.gift;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述 唱歌房列表礼物信息
 *
 */

public class SongRoomGiftDetailInfo {

    private ArrayList<GiftSimpleInfo> giftList;//    礼物列表
    private BaseUserEntity user;//    赠送人
    private int kdNum;//    	喇叭数
    private long createTime;//创建时间

    public SongRoomGiftDetailInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            user = new BaseUserEntity(jsonObject.optJSONObject("user"));
            kdNum = jsonObject.optInt("kdNum");
            JSONArray jsonArray = jsonObject.optJSONArray("gifts");
            // Created before the array check, so after a non-null JSON object getGiftList returns
            // a list, which is empty when gifts is missing or empty. Only a null object leaves it
            // null.
            giftList = new ArrayList<>();
            if (jsonArray != null && jsonArray.length() > 0){
                int len = jsonArray.length();
                for (int i = 0; i < len; i ++){
                    giftList.add(new GiftSimpleInfo(jsonArray.optJSONObject(i)));
                }
            }
            createTime = jsonObject.optLong("createTime");
        }
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public int getKdNum() {
        return kdNum;
    }

    public ArrayList<GiftSimpleInfo> getGiftList() {
        return giftList;
    }

    public long getCreateTime() {
        return createTime;
    }
}
