/*
 * Represents a single-gift room event from another user. It is built from an incoming JSON
 * envelope or from builder fields, and is pooled through MessageFactory: recycle returns an
 * instance to the pool, and Builder.reuse or build(MessageFactory) refill a pooled instance in
 * place. Repeated sends of the same gift can be merged: when canUpdateWith accepts a later
 * message, update folds it into this one. Getters derived from the reward fall back to fixed
 * defaults when no reward was sent.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.observable.GiftMessagesObservable;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.RewardEntity;
import com.pelnoren.chunk.model.room.SketchyPresentEntity;
import com.pelnoren.chunk.model.room.gift.NormalRoomPresentPriority;
import com.pelnoren.chunk.model.room.gift.NormalRoomPresentReceiveUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherGiftMessage extends AbsRoomMessage implements GiftMessagesObservable.GiftMessageInterface {
    public static final String ACTION = "OTHER_GIFT";
    private static final int VERSION = 1;

    private volatile String taskId;
    private volatile SketchyPresentEntity gift;
    private volatile RewardEntity reward = null;
    private volatile JSONArray rankingsJsonArray;

    /**
     * Starts at 1, the JSON constructor keeps 1 when "count" is absent, and update adds each
     * merged message's count.
     */
    private int count = 1;

    private volatile NormalRoomPresentReceiveUser target;
    @NormalRoomPresentPriority
    private int priority;
    private RoomConfig.RoomSendGiftMode sendMode;

    private OtherGiftMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        // "content" is required: getJSONObject throws JSONException when it is missing, and
        // Builder.build turns that into a null result.
        JSONObject giftMessageJson = jsonObject.getJSONObject("content");
        // optString yields an empty string rather than null for a missing "taskId", so a
        // JSON-built message always passes the taskId check in isValid.
        this.taskId = giftMessageJson.optString("taskId");
        this.gift = new SketchyPresentEntity(giftMessageJson.optJSONObject("gift"));
        this.rankingsJsonArray = giftMessageJson.optJSONArray("rankings");
        this.count = giftMessageJson.optInt("count", count);
        JSONObject reward = giftMessageJson.optJSONObject("reward");
        if (reward != null) {
            this.reward = new RewardEntity(reward);
        }
        // Receiver, priority and send mode are not read from the JSON. They start as no receiver,
        // priority 0 and lead-mic mode, and update can replace them.
        this.target = null;
        this.priority = 0;
        this.sendMode = RoomConfig.RoomSendGiftMode.SEND_LEAD_MIC;
    }

    private OtherGiftMessage(Builder builder) {
        super(builder, OtherGiftMessage.ACTION, OtherGiftMessage.VERSION);
        this.taskId = builder.taskId;
        this.gift = builder.gift;
        this.reward = builder.reward;
        this.rankingsJsonArray = builder.rankingsJsonArray;
        this.target = builder.target;
        this.count = builder.count;
        this.priority = builder.priority;
        this.sendMode = builder.sendMode;
    }


    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override
    public SketchyPresentEntity getGift() {
        return gift;
    }

    @Override
    public RoomConfig.RoomSendGiftMode getSendMode() {
        return sendMode;
    }

    @Override
    public int getRewardMultiple() {
        // With no reward, multiple, coin count, level and integral all read as 0, while
        // getBombBatter reads as 1.
        return reward == null ? 0 : reward.getMultiple();
    }

    public int getRewardKdNum() {
        return reward == null ? 0 : reward.getKdNum();
    }

    public int getBombBatter() {
        return reward == null ? 1 : reward.getBombBatter();
    }

    public int getRewardLevel() {
        return reward == null ? 0 : reward.getLevel();
    }

    @Override
    public JSONArray getRankingsJsonArray() {
        return rankingsJsonArray;
    }

    @Override
    public RewardEntity getReward() {
        return reward;
    }

    public long getIntegral() {
        return reward == null ? 0L : reward.getIntegral();
    }

    @Override
    public void recycle() {
        // After this call the instance may be refilled for another message, so callers should not
        // keep using it.
        MessageFactory.instance().recover(this);
    }

    /**
     * Merging requires both messages to have a sender with the same user id, equal non-null gifts,
     * the same send mode and the same receiver id. Two messages with no receiver both report id 0,
     * so they count as the same receiver. With checkTime, the other message must be sent no more
     * than 4000 ms after this one: 10000 and 13500 differ by 3500 and merge, while 10000 and 14500
     * differ by 4500 and do not. An earlier other message gives a negative gap and merges.
     * Messages of another class never merge.
     */
    @Override
    public boolean canUpdateWith(GiftMessagesObservable.GiftMessageInterface giftMessage, boolean checkTime) {
        if (giftMessage instanceof OtherGiftMessage) {
            OtherGiftMessage otherGiftMessage = (OtherGiftMessage) giftMessage;
            if (otherGiftMessage.sender == null || this.sender == null) {
                return false;
            }
            if (otherGiftMessage.sender.getUserId() != this.sender.getUserId()) {
                return false;
            }
            if (otherGiftMessage.gift == null || this.gift == null) {
                return false;
            }
            if (!otherGiftMessage.gift.equals(this.gift)) {
                return false;
            }
            if (this.sendMode != otherGiftMessage.sendMode) {
                return false;
            }
            if (otherGiftMessage.getReceiveUserId() != this.getReceiveUserId()) {
                return false;
            }
            return !checkTime || otherGiftMessage.sendTime - this.sendTime <= 4000L;
        }
        return false;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    public void setPriority(@NormalRoomPresentPriority int priority) {
        this.priority = priority;
    }

    @Override
    public int getReceiveUserId() {
        return target == null ? 0 : target.getId();
    }

    @Override
    public NormalRoomPresentReceiveUser getReceiveUser() {
        return target;
    }

    @Override
    public boolean isValid() {
        // The gift can be null after Builder.reuse reads content with no "gift" object, or when a
        // builder had no gift set.
        return taskId != null && gift != null && super.isValid();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public long giftPrice() {
        return 0;
    }

    /**
     * Counts add up, so 2 plus 3 gives 5. Rankings, reward, receiver and send mode are replaced by
     * the other message's values even when those are null. sendTime only moves forward, so later
     * canUpdateWith windows are measured from the latest send. Priority becomes 3 on every merge,
     * and the method returns false only for a null message.
     */
    @Override
    public boolean update(GiftMessagesObservable.GiftMessageInterface giftMessage) {
        if (giftMessage == null) {
            return false;
        }
        count += giftMessage.getCount();
        rankingsJsonArray = giftMessage.getRankingsJsonArray();
        reward = giftMessage.getReward();
        long sendTime = giftMessage.getSendTime();
        if (sendTime > this.sendTime) {
            this.sendTime = sendTime;
        }
        target = giftMessage.getReceiveUser();
        priority = 3;
        sendMode = giftMessage.getSendMode();
        return true;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    /**
     * Holds either a raw JSON envelope, which build() passes to the JSON constructor, or values
     * set through the setters.
     */
    public static class Builder extends AbsRoomMessage.Builder<OtherGiftMessage, Builder> {

        private String taskId;
        private SketchyPresentEntity gift;
        protected int count = 1;
        private RewardEntity reward;
        private volatile JSONArray rankingsJsonArray;
        private volatile NormalRoomPresentReceiveUser target;

        @NormalRoomPresentPriority
        private int priority = 0;
        private RoomConfig.RoomSendGiftMode sendMode;

        /**
         * Overwrites sender, client, room fields, send time and version of a recycled message from
         * a JSON envelope. If either argument is null, it returns the message unchanged.
         */
        public static OtherGiftMessage reuse(OtherGiftMessage giftMessage, int minIMVersion, JSONObject jsonObject) {
            if (giftMessage == null || jsonObject == null) {
                return giftMessage;
            }
            // sender
            JSONObject senderJson = jsonObject.optJSONObject("sender");
            if (senderJson != null && senderJson.length() > 0) {
                giftMessage.sender = new BaseUserEntity(senderJson);
            } else {
                giftMessage.sender = null;
            }
            // client
            String client = jsonObject.optString("client");
            // Only the three known client tags are kept; any other value, including a missing one,
            // becomes null.
            if (TextUtils.equals(client, "android")) {
                giftMessage.client = "android";
            } else if (TextUtils.equals(client, "ios")) {
                giftMessage.client = "ios";
            } else if (TextUtils.equals(client, "server")) {
                giftMessage.client = "server";
            } else {
                giftMessage.client = null;
            }
            // action
            giftMessage.action = OtherGiftMessage.ACTION;
            // room
            giftMessage.roomId = jsonObject.optString("roomId");
            giftMessage.roomCode = jsonObject.optString("roomCode");
            giftMessage.roomType = jsonObject.optString("roomType");
            // send time
            giftMessage.sendTime = jsonObject.optLong("sendTime");
            // min im version
            giftMessage.minIMVersion = minIMVersion;
            // content
            JSONObject giftMessageJson = jsonObject.optJSONObject("content");
            // Content fields are reset only when "content" is present. Otherwise the recycled
            // instance keeps its previous task id, gift, reward, rankings and count.
            if (giftMessageJson != null) {
                giftMessage.taskId = giftMessageJson.optString("taskId");
                JSONObject giftJson = giftMessageJson.optJSONObject("gift");
                giftMessage.gift = giftJson == null ? null : new SketchyPresentEntity(giftJson);
                JSONObject rewardJson = giftMessageJson.optJSONObject("reward");
                giftMessage.reward = rewardJson == null ? null : new RewardEntity(rewardJson);
                giftMessage.rankingsJsonArray = giftMessageJson.optJSONArray("rankings");
                giftMessage.count = giftMessageJson.optInt("count", 1);
                giftMessage.target = null;
                giftMessage.priority = 0;
                giftMessage.sendMode = RoomConfig.RoomSendGiftMode.SEND_LEAD_MIC;
            }
            return giftMessage;
        }

        public Builder() {
            super(OtherGiftMessage.VERSION);
        }

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder setTaskId(String taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder setGift(SketchyPresentEntity gift) {
            this.gift = gift;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setReward(RewardEntity reward) {
            this.reward = reward;
            return this;
        }

        public Builder setTarget(BaseUserEntity target) {
            this.target = target;
            return this;
        }

        public Builder setRankings(JSONArray rankings) {
            this.rankingsJsonArray = rankings;
            return this;
        }

        public Builder setPriority(@NormalRoomPresentPriority int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSendMode(RoomConfig.RoomSendGiftMode sendMode) {
            this.sendMode = sendMode;
            return this;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        /**
         * A JSONException on the JSON path yields null. The field path copies the builder values
         * without calling isValid.
         */
        @Override
        public OtherGiftMessage build() {
            if (jsonObject != null) {
                try {
                    return new OtherGiftMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            } else {
                return new OtherGiftMessage(this);
            }
        }

        /**
         * A JSON-backed builder is accepted as is. Otherwise the builder needs a positive
         * minIMVersion, a sender and a gift that pass assertSelfNonNull, a roomId or a roomCode, a
         * positive sendTime and a non-empty taskId.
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
            if (TextUtils.isEmpty(taskId)) {
                return false;
            }
            if (gift == null || !gift.assertSelfNonNull()) {
                return false;
            }
            return true;
        }

        /**
         * Returns null when isValid fails. Otherwise it overwrites every field of a pooled
         * instance, or creates a new message when the factory has none. A pooled message also gets
         * client "android" and this class's VERSION.
         */
        public OtherGiftMessage build(MessageFactory factory) {
            if (this.isValid()) {
                OtherGiftMessage msg = factory.reuseRoomGiftMessage();
                if (msg == null) {
                    msg = new OtherGiftMessage(this);
                } else {
                    msg.minIMVersion = OtherGiftMessage.VERSION;
                    msg.action = OtherGiftMessage.ACTION;
                    msg.sender = this.sender;
                    msg.roomId = this.roomId;
                    msg.roomCode = this.roomCode;
                    msg.roomType = this.roomType;
                    msg.sendTime = this.sendTime;
                    msg.client = "android";
                    msg.taskId = this.taskId;
                    msg.gift = this.gift;
                    msg.reward = this.reward;
                    msg.rankingsJsonArray = this.rankingsJsonArray;
                    msg.count = this.count;
                    msg.target = this.target;
                    msg.priority = this.priority;
                    msg.sendMode = this.sendMode;
                }
                return msg;
            } else {
                return null;
            }
        }
    }
}
