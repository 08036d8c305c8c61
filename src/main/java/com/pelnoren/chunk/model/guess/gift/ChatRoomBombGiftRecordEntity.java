/*
 * Builds one bomb-gift record from JSON: the send time, the counts, a list of BombGiftEntity
 * items, the gift and the sender and receiver users. Each nested object is wrapped in its own
 * entity, and assertSelfNonNull then decides whether the record is complete enough to use.
 */
package com.pelnoren.chunk.model.guess.gift;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoomBombGiftRecordEntity implements IEntity {

    private long sendTime;
    private long giftCount;
    private long bombCount;
    private List<BombGiftEntity> bombGiftList;
    private GiftEntity giftEntity;
    private BaseUserEntity sender;
    private BaseUserEntity receiver;

    public ChatRoomBombGiftRecordEntity(JSONObject data) {
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        if (null != data) {
            sendTime = data.optLong("sendTime");
            giftCount = data.optLong("giftCount");
            bombCount = data.optLong("bombCount");
            JSONArray bombGiftJSONArray = data.optJSONArray("bombGifts");
            // An absent or empty bombGifts array leaves bombGiftList null rather than an empty
            // list, so callers must check for null.
            if (null != bombGiftJSONArray && bombGiftJSONArray.length() > 0) {
                bombGiftList = new ArrayList<>();
                for (int i = 0; i < bombGiftJSONArray.length(); i++) {
                    // Elements are added without calling their assertSelfNonNull, so entries with
                    // a zero multiple or count are kept. A non-object element makes optJSONObject
                    // return null and yields an entity with zeros.
                    BombGiftEntity bombGiftEntity = new BombGiftEntity(bombGiftJSONArray.optJSONObject(i));
                    bombGiftList.add(bombGiftEntity);
                }
            }
            JSONObject giftData = data.optJSONObject("gift");
            // Each sub-entity is created only when its key holds an object. Otherwise the field
            // stays null.
            if (null != giftData) {
                giftEntity = new GiftEntity(giftData);
            }
            JSONObject sendUserData = data.optJSONObject("sender");
            if (null != sendUserData) {
                sender = new BaseUserEntity(sendUserData);
            }
            JSONObject receiverData = data.optJSONObject("receiver");
            if (null != receiverData) {
                receiver = new BaseUserEntity(receiverData);
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // bombCount and the bomb list are not required. A record with giftCount 0, or without a
        // sender, receiver or gift, fails the check.
        return sendTime > 0 && giftCount > 0 && receiver != null && sender != null && giftEntity != null;
    }

    public long getSendTime() {
        return sendTime;
    }

    public long getGiftCount() {
        return giftCount;
    }

    public long getBombCount() {
        return bombCount;
    }

    public List<BombGiftEntity> getBombGiftList() {
        return bombGiftList;
    }

    public GiftEntity getGiftEntity() {
        return giftEntity;
    }

    public BaseUserEntity getSender() {
        return sender;
    }

    public BaseUserEntity getReceiver() {
        return receiver;
    }
}
