/*
 * Reads a gift's id, name and image from a JSON object as strings. A null object leaves all three
 * null, while a non-null object with a missing key yields an empty string from optString.
 */
package com.pelnoren.chunk.model.user.gift;

import org.json.JSONObject;

/**
 * 描述 im 礼物信息
 *
 */
public class ImSimpleGiftInfo {

    private String giftId;//礼物id
    private String name;// 	礼物名称
    private String image;//    	礼物图片

    public ImSimpleGiftInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            giftId = jsonObject.optString("giftId");
            name = jsonObject.optString("name");
            image = jsonObject.optString("image");
        }
    }

    public String getGiftId() {
        return giftId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
