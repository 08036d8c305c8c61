/*
 * Reads a like-gift from JSON. The count sits at the top level, while the id and icons sit under
 * gift, with the icons nested once more under iconUrl.
 */
package com.pelnoren.chunk.model.user.gift;

import org.json.JSONObject;

/**
 * 描述 点赞礼物
 *
 */

public class SongPlayerGiftInfo {

    private int giftId;                //礼物id
    private String iconUrl_hover;    //悬浮状态礼物图片地址
    private String iconUrl_normal;    //常态礼物图片地址
    private final int giftNum;//点赞礼物赠送数量

    public SongPlayerGiftInfo(JSONObject jsonObject){
        // The object must be non-null. If gift or its iconUrl is absent, the id stays 0 and the
        // icons stay null.
        giftNum = jsonObject.optInt("giftNum");
        JSONObject giftObj = jsonObject.optJSONObject("gift");
        if (giftObj != null) {
            giftId = giftObj.optInt("giftId");
            JSONObject icon = giftObj.optJSONObject("iconUrl");
            if (icon != null) {
                iconUrl_hover = icon.optString("hover");
                iconUrl_normal = icon.optString("normal");
            }
        }

    }

    public int getGiftId() {
        return giftId;
    }

    public String getIconUrl_hover() {
        return iconUrl_hover;
    }

    public String getIconUrl_normal() {
        return iconUrl_normal;
    }

    public int getGiftNum() {
        return giftNum;
    }
}
