/*
 * Holds one gift record of an IM chat: the gift, a count kept as text and the send time, all read
 * from a JSON object. A null object leaves every field unset.
 */
package com.pelnoren.chunk.model.user.gift;

import org.json.JSONObject;

/**
 * 描述 IM聊天详细礼物信息
 *
 */
public class IMChatGiftDetailInfo {
    private ImSimpleGiftInfo gift;//    礼物信息
    private String kdNum;//    	喇叭数
    private long sendTime;//    	发送时间
    public IMChatGiftDetailInfo(JSONObject jsonObject){
        if (jsonObject != null){
            // Built even when the gift key is missing, because ImSimpleGiftInfo accepts null and
            // then keeps its own fields null.
            gift = new ImSimpleGiftInfo(jsonObject.optJSONObject("gift"));
            kdNum = jsonObject.optString("kd");
            sendTime = jsonObject.optLong("sendTime");
        }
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
