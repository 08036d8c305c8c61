/*
 * Parses a gift event. The "user" object becomes the receiver, alongside the gift id, unit price,
 * icon and bomb and count fields. All values are read with org.json opt getters, so missing keys
 * become 0 or an empty string. The sender is not read from the payload; it is only set through
 * setSender.
 */
package com.pelnoren.chunk.model.guess;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 @description: 猜画 - 赠送礼物 实体类
 */
public class VoiceChatSendGiftEntity implements IEntity{
    /*** 发送者信息 */
    private BaseUserEntity sender;
    /*** 接收者信息 */
    private VoiceChatSendGiftUserEntity receiver;
    /*** 礼物Id*/
    private int giftId;
    /*** 礼物价格*/
    private int price;
    /*** 礼物图标*/
    private String icon;
    private Long totalBomb;
    private Long giftCount;
    private int specialMultiple;
    private Long specialBombCount;
    private int specialKindCount;

    public VoiceChatSendGiftEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (null != jsonObject) {
            JSONObject jsonSender = jsonObject.optJSONObject("user");
            if(null != jsonSender){
                // The "user" key fills the receiver, not the sender.
                receiver = new VoiceChatSendGiftUserEntity(jsonSender);
            }
            giftId = jsonObject.optInt("giftId");
            price = jsonObject.optInt("price");
            icon = jsonObject.optString("icon");

            // optLong never returns null. After a non-null object, these Long fields are therefore
            // set, with 0 for missing keys; with a null object they stay null.
            totalBomb = jsonObject.optLong("totalBomb");
            giftCount = jsonObject.optLong("giftCount");
            specialMultiple = jsonObject.optInt("specialMultiple");
            specialBombCount = jsonObject.optLong("specialBombCount");
            specialKindCount = jsonObject.optInt("specialKindCount");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // The entity is usable only with a receiver and a positive gift id; the receiver's own
        // validity is not checked here.
        return null != receiver && giftId > 0;
    }

    public BaseUserEntity getSender() {
        return sender;
    }

    public VoiceChatSendGiftUserEntity getReceiver() {
        return receiver;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getPrice() {
        return price;
    }

    public String getIcon() {
        return icon;
    }

    public Long getTotalBomb() {
        return totalBomb;
    }

    public Long getGiftCount() {
        return giftCount;
    }

    public int getSpecialMultiple() {
        return specialMultiple;
    }

    public Long getSpecialBombCount() {
        return specialBombCount;
    }

    public int getSpecialKindCount() {
        return specialKindCount;
    }

    public void setSender(BaseUserEntity sender) {
        this.sender = sender;
    }

    /**
     * 礼物总价值
     * @return
     */
    public long giftTotalValue(){
        // price is widened to long and giftCount is unboxed, so the product is computed as a long:
        // price 50 and count 3 give 150.
        return price * giftCount;
    }
}
