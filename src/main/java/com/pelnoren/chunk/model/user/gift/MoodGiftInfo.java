/*
 * Parses one gift inside a feed gift record: id, name, two icon images, an effect flag and a
 * count. initSelf writes every field on both the null and the non-null path, so a repeated call
 * leaves no values from an earlier one. assertSelfNonNull accepts any state.
 */
package com.pelnoren.chunk.model.user.gift;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 描述 动态礼物信息
 *
 */

public class MoodGiftInfo implements IEntity {

    private int giftId;//    礼物id
    private String name;// 	礼物名称
    private String giftHover;//    礼物悬浮状态背景图片
    private String giftNormal;//    礼物默认状态背景图片
    private boolean isEffect;//    礼物是否带有播放特效（0  无礼物效果,2 礼物有播放礼物特效）
    private int num;//    	礼物数量

    public MoodGiftInfo(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            giftId = jsonObject.optInt("giftId", 0);
            name = jsonObject.optString("name");
            JSONObject giftIconObj = jsonObject.optJSONObject("giftIcon");
            if (giftIconObj != null) {
                giftHover = giftIconObj.optString("hover");
                giftNormal = giftIconObj.optString("normal");
            } else {
                giftHover = null;
                giftNormal = null;
            }
            // Only a raw value of 2 means the gift plays an effect; 0, 1 or a missing key all give
            // false.
            isEffect = 2 == jsonObject.optInt("isEffect", 0);
            num = jsonObject.optInt("num", 0);
        } else {
            giftId = 0;
            name = null;
            giftHover = null;
            giftNormal = null;
            isEffect = false;
            num = 0;
        }
    }

    public int getGiftId() {
        return giftId;
    }

    public String getName() {
        return name;
    }

    public String getGiftHover() {
        return giftHover;
    }

    public String getGiftNormal() {
        return giftNormal;
    }

    public boolean isEffect() {
        return isEffect;
    }

    public int getNum() {
        return num;
    }

    @Override
    public boolean assertSelfNonNull() {
        // Always true, so MoodGiftEntity's own check depends only on its gift list being
        // non-empty, not on what each gift holds.
        return true;
    }
}
