/*
 * Parses a gift-sending room message into a ranking of users and a list of gift entries, and
 * stamps each gift with the message sender taken from the base class. The Builder can also make a
 * local message with no content that carries only base fields. Such a message never has gifts, so
 * it fails isValid, which requires at least one gift. Builder.isValid separately decides whether a
 * build is worth attempting.
 */
package com.pelnoren.chunk.app.im.message.guess;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.guess.VoiceChatSendGiftEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceChatRoomGiftMessage extends AbsRoomMessage {

    public static final String ACTION = "CHATROOM_SENDGIFT";
    private static final int VERSION = 1;
    /**
     * Null when the array is missing or empty; entries that are not JSON objects are skipped.
     */
    private volatile ArrayList<BaseUserEntity> ranking;
    private volatile ArrayList<VoiceChatSendGiftEntity> userGifts;

    private VoiceChatRoomGiftMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);

        // Content is optional here: without it both lists stay null and no exception is thrown.
        JSONObject content = jsonObject.optJSONObject("content");
        if (content != null) {
            JSONArray rankArr = content.optJSONArray("ranking");
            if (rankArr != null && rankArr.length() > 0) {
                ranking = new ArrayList<>();
                for (int i = 0; i < rankArr.length(); i++) {
                    JSONObject optJSONObject = rankArr.optJSONObject(i);
                    if (optJSONObject != null) {
                        ranking.add(new BaseUserEntity(optJSONObject));
                    }
                }
            }
            JSONArray userGiftArr = content.optJSONArray("userGifts");
            // Gifts are read only when the base class already has a sender; otherwise userGifts
            // stays null and isValid fails.
            BaseUserEntity sender = getSender();
            if (userGiftArr != null && userGiftArr.length() > 0 && sender != null) {
                userGifts = new ArrayList<>();
                for (int i = 0; i < userGiftArr.length(); i++) {
                    JSONObject optJSONObject = userGiftArr.optJSONObject(i);
                    if (optJSONObject != null) {
                        VoiceChatSendGiftEntity userGift = new VoiceChatSendGiftEntity(optJSONObject);
                        // Every gift in this message is given the same sender instance.
                        userGift.setSender(sender);
                        userGifts.add(userGift);
                    }
                }
            }
        }
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceChatRoomGiftMessage, Builder> {
        public Builder(int minVersionCode, JSONObject jsonObject) {
            super(minVersionCode, jsonObject);
        }

        @Override
        public VoiceChatRoomGiftMessage build() {
            VoiceChatRoomGiftMessage message = null;
            if (null != jsonObject) {
                try {
                    message = new VoiceChatRoomGiftMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else {
                // A local build sets no lists, so the resulting message fails isValid.
                message = new VoiceChatRoomGiftMessage(this);
            }
            return message;
        }

        @Override
        public boolean isValid() {
            // A JSON build needs only the JSON. A local build needs a positive version, a sender
            // that passes its self check and a non-empty roomId.
            return jsonObject != null || (minIMVersion > 0 && sender != null && sender.assertSelfNonNull() && !TextUtils.isEmpty(roomId));
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

    private VoiceChatRoomGiftMessage(Builder builder) {
        super(builder, ACTION, VERSION);
    }

    public ArrayList<BaseUserEntity> getRanking() {
        return ranking;
    }

    public ArrayList<VoiceChatSendGiftEntity> getUserGifts() {
        return userGifts;
    }

    @Override
    public boolean isValid() {
        // Requires at least one parsed gift before the base checks run.
        return userGifts != null && userGifts.size() >= 1 && super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

}
