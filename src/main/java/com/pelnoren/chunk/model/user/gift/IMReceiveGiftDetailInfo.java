/*
 * Reads a gift entry with its nested gift, a kd amount kept as text from the "kd" key, and a send
 * time.
 */
package com.pelnoren.chunk.model.user.gift;

import org.json.JSONObject;

public class IMReceiveGiftDetailInfo {
    ImSimpleGiftInfo gift;
    String kdNum;
    long sendTime;

    /**
     * jsonObject must be non-null, because it is used without a check.
     */
    public IMReceiveGiftDetailInfo(JSONObject jsonObject) {
        this.gift = new ImSimpleGiftInfo(jsonObject.optJSONObject("gift"));
        this.kdNum = jsonObject.optString("kd");
        this.sendTime = jsonObject.optLong("sendTime");
    }

    public ImSimpleGiftInfo getGift() {
        return gift;
    }

    public String getKdNum() {
        return kdNum;
    }

    public long getSendTime() {
        return sendTime;
    }


}
