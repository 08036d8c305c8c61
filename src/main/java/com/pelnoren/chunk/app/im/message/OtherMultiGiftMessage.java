/*
 * Represents another user's multi-gift room event: a task id, target user id, total price, a list
 * of gifts and a list of receiving users. Content comes from a JSON envelope, parsed by the JSON
 * setValues, or from a MultiSendGiftsResponseEntity given to the builder and copied by the other
 * setValues. Instances can be refilled in place through reuse from JSON or through
 * Builder.build(MessageFactory) from a response. getSubContentJson writes the same content keys
 * the JSON parser reads.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiSendGiftsResponseEntity;
import com.pelnoren.chunk.model.room.SendGiftsResponseUserEntity;
import com.pelnoren.chunk.model.room.SketchyPresentMultiMessageEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherMultiGiftMessage extends AbsRoomMessage {

    public static final String ACTION = "OTHER_MULTI_SEND_GIFT";
    private final static int VERSION = 1;

    private volatile String taskId;
    private volatile int targetUserId;
    private volatile long giftPrice;
    private volatile ArrayList<SketchyPresentMultiMessageEntity> gifts;
    private volatile ArrayList<SendGiftsResponseUserEntity> users;

    private OtherMultiGiftMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject giftMessageJson = jsonObject.getJSONObject("content");
        setValues(giftMessageJson);
    }

    private OtherMultiGiftMessage(Builder builder) {
        super(builder, OtherMultiGiftMessage.ACTION, OtherMultiGiftMessage.VERSION);
        setValues(builder.response);
    }


    /**
     * Copies the response's lists by reference. A null users list is replaced with an empty one,
     * while a null gifts list stays null and then fails isValid. The response must be non-null,
     * since its fields are read directly.
     */
    private void setValues(MultiSendGiftsResponseEntity response) {
        this.targetUserId = response.targetUserId;
        this.taskId = response.getTaskId();
        this.gifts = response.getGifts();
        this.giftPrice = response.getGiftPrice();
        ArrayList<SendGiftsResponseUserEntity> users = response.getUsers();
        if (users == null) {
            users = new ArrayList<>();
        }
        this.users = users;
    }

    /**
     * Entries that are not objects, or that fail assertSelfNonNull, are dropped silently; with no
     * usable "gifts" array, gifts is set to null.
     */
    private void setValues(JSONObject jsonObject) {
        // Absent keys give target 0, price 0 and a null taskId, which fails isValid.
        this.targetUserId = jsonObject.optInt("targetUserId", 0);
        this.taskId = jsonObject.optString("taskId", null);
        this.giftPrice = jsonObject.optLong("giftPrice", 0);
        JSONArray giftsJson = jsonObject.optJSONArray("gifts");
        if (giftsJson != null && giftsJson.length() > 0) {
            this.gifts = new ArrayList<>();
            for (int i = 0; i < giftsJson.length(); i++) {
                JSONObject giftJson = giftsJson.optJSONObject(i);
                if (giftJson != null) {
                    SketchyPresentMultiMessageEntity sketchyPresentMultiMessageEntity = new SketchyPresentMultiMessageEntity(giftJson);
                    if (sketchyPresentMultiMessageEntity.assertSelfNonNull()) {
                        this.gifts.add(sketchyPresentMultiMessageEntity);
                    }
                }
            }
        } else {
            this.gifts = null;
        }
        // users is always a fresh, non-null list here. It is empty when the array is missing or
        // empty, or when no entry passes assertSelfNonNull.
        this.users = new ArrayList<>();
        JSONArray usersJson = jsonObject.optJSONArray("users");
        if (usersJson != null && usersJson.length() > 0) {
            for (int i = 0; i < usersJson.length(); i++) {
                JSONObject userJson = usersJson.optJSONObject(i);
                SendGiftsResponseUserEntity sendGiftsResponseUserEntity = new SendGiftsResponseUserEntity(userJson);
                if (sendGiftsResponseUserEntity.assertSelfNonNull()) {
                    this.users.add(sendGiftsResponseUserEntity);
                }
            }
        }
    }

    public String getTaskId() {
        return taskId;
    }

    public ArrayList<SketchyPresentMultiMessageEntity> getGifts() {
        return gifts;
    }

    public long getGiftPrice() {
        return giftPrice;
    }

    public int getTargetUserId() {
        return targetUserId;
    }

    public ArrayList<SendGiftsResponseUserEntity> getUsers() {
        return users;
    }

    /**
     * Requires a task id, at least one gift and a non-negative price before the base checks. A
     * JSON gift list in which every entry was dropped is empty and therefore fails.
     */
    @Override
    public boolean isValid() {
        if (this.taskId == null) {
            return false;
        }
        if (this.gifts == null || this.gifts.size() == 0) {
            return false;
        }
        if (this.giftPrice < 0) {
            return false;
        }
        return super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        // Returns null when taskId or gifts is missing. "users" is written only when at least one
        // user exists, and the JSON parser reads its absence as an empty list.
        if (taskId == null || gifts == null) {
            return null;
        }
        JSONObject contentJson = new JSONObject();
        contentJson.put("taskId", this.taskId == null ? "" : taskId);
        JSONArray giftsJson = new JSONArray();
        for (SketchyPresentMultiMessageEntity gift : gifts) {
            giftsJson.put(gift.toJsonObject());
        }
        contentJson.put("gifts", giftsJson);
        contentJson.put("targetUserId", targetUserId);
        contentJson.put("giftPrice", giftPrice);
        JSONArray usersJson = new JSONArray();
        if (users != null) {
            for (SendGiftsResponseUserEntity user : users) {
                usersJson.put(user.toJsonObject());
            }
        }
        if (usersJson.length() > 0) {
            contentJson.put("users", usersJson);
        }
        return contentJson;
    }

    /**
     * Replaces the version, sender, client, room fields and send time of a pooled instance, then
     * reparses the content. A missing "content" throws JSONException to the caller after those
     * envelope fields have already been overwritten.
     */
    public void reuse(int minIMVersion, final JSONObject jsonObject) throws JSONException {
        this.minIMVersion = minIMVersion;
        // sender
        JSONObject senderJson = jsonObject.optJSONObject("sender");
        if (senderJson != null && senderJson.length() > 0) {
            this.sender = new BaseUserEntity(senderJson);
        } else {
            this.sender = null;
        }

        // Only the three known client tags are kept; any other value becomes null.
        String client = jsonObject.optString("client");
        if (TextUtils.equals(client, "android")) {
            this.client = "android";

        } else if (TextUtils.equals(client, "ios")) {
            this.client = "ios";

        } else if (TextUtils.equals(client, "server")) {
            this.client = "server";

        } else {
            this.client = null;
        }

        // room
        this.roomId = jsonObject.optString("roomId");
        this.roomCode = jsonObject.optString("roomCode");
        this.roomType = jsonObject.optString("roomType");
        // send time
        this.sendTime = jsonObject.optLong("sendTime");
        // content
        JSONObject giftMessageJson = jsonObject.getJSONObject("content");
        setValues(giftMessageJson);
    }

    public static class Builder extends AbsRoomMessage.Builder<OtherMultiGiftMessage, Builder> {

        private MultiSendGiftsResponseEntity response;

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        /**
         * Supplies the content for the non-JSON path, where the version comes from this class.
         */
        public Builder(MultiSendGiftsResponseEntity response) {
            super(OtherMultiGiftMessage.VERSION);
            this.response = response;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        /**
         * A JSONException yields null. The response path builds without running isValid.
         */
        @Override
        public OtherMultiGiftMessage build() {
            if (jsonObject != null) {
                try {
                    return new OtherMultiGiftMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            } else {
                return new OtherMultiGiftMessage(this);
            }
        }

        /**
         * A JSON-backed builder passes. Otherwise the builder needs a positive minIMVersion, a
         * sender passing assertSelfNonNull, a roomId or a roomCode, and a positive sendTime; the
         * response content is not checked here.
         */
        @Override
        public boolean isValid() {
            if (jsonObject != null) {
                return true;
            }
            if (minIMVersion <= 0) {
                return false;
            }
            if (sender == null || !sender.assertSelfNonNull()) {
                return false;
            }
            if (TextUtils.isEmpty(roomId) && TextUtils.isEmpty(roomCode)) {
                return false;
            }
            if (sendTime <= 0) {
                return false;
            }
            return true;
        }

        /**
         * A builder created from JSON is built from that JSON through build() instead of from
         * the response.
         */
        public OtherMultiGiftMessage build(MessageFactory factory) {
            if (jsonObject != null) {
                return build();
            }
            if (this.isValid()) {
                // A pooled instance has its envelope fields overwritten, client set to "android"
                // and content refilled from the response. When the factory has none, a new message
                // is built instead.
                OtherMultiGiftMessage msg = factory.reuseRoomMultiGiftMessage();
                if (msg == null) {
                    msg = new OtherMultiGiftMessage(this);
                } else {
                    msg.minIMVersion = OtherMultiGiftMessage.VERSION;
                    msg.action = OtherMultiGiftMessage.ACTION;
                    msg.sender = this.sender;
                    msg.roomId = this.roomId;
                    msg.roomCode = this.roomCode;
                    msg.roomType = this.roomType;
                    msg.sendTime = this.sendTime;
                    msg.client = "android";
                    msg.setValues(response);
                }
                return msg;
            } else {
                return null;
            }
        }
    }
}
