/*
 * Reads a gift count and its hover and normal icon addresses from a JSON object. The object must
 * be non-null, and both icons stay null when no giftIcon object is present.
 */
package com.pelnoren.chunk.model.user.gift;

import org.json.JSONObject;

/**
 * 描述 最简单礼物信息
 *
 */

public class GiftSimpleInfo {
    private String iconUrl_hover;
    private String iconUrl_normal;
    private final int giftNum;

    public GiftSimpleInfo(JSONObject jsonObject) {
        giftNum = jsonObject.optInt("num");
        JSONObject giftIcon = jsonObject.optJSONObject("giftIcon");
        if (giftIcon != null) {
            iconUrl_hover = giftIcon.optString("hover");
            iconUrl_normal = giftIcon.optString("normal");
        }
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
