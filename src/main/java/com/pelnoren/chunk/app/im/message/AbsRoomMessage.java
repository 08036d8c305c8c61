/*
 * Adds room identity (room id, code and type) to the base IM message, both when a message is
 * parsed from a root JSON object and when it is assembled through a builder. Parsing reads the
 * three room fields from the top level of the root object. Serialization writes them back at that
 * same level through appendMessageRootValue, which the base toJSONObject calls after the common
 * fields and before the sender and content. Subclasses supply only the content object and their
 * own builder, whose chained setters return the concrete builder type through getSubBuilder. The
 * AV chat-room flag is set only through the builder and is neither read from nor written to JSON.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsRoomMessage extends AbstractMessage {
    /**
     * Only the builder constructor sets this; the JSON and deprecated constructors leave it false,
     * and cloneTo does not copy it to the target message.
     */
    protected volatile boolean imChatTypeOfAVChatRoom = false;      //默认false，AbsRoomMessage

    protected volatile String roomType;
    protected volatile String roomCode;
    protected volatile String roomId;

    protected AbsRoomMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        if (jsonObject == null || jsonObject.length() <= 0) {
            throw new JSONException("root json is empty");
        }
        // optString returns an empty string for a missing key, so a parsed message never holds
        // null room fields; only builder-made or deprecated-constructor messages can.
        roomId = jsonObject.optString("roomId");
        roomCode = jsonObject.optString("roomCode");
        roomType = jsonObject.optString("roomType");
    }

    protected AbsRoomMessage(Builder<?,?> builder, String action, int minIMVersion) {
        super(builder, action, minIMVersion);
        roomId = builder.roomId;
        roomCode = builder.roomCode;
        roomType = builder.roomType;
        imChatTypeOfAVChatRoom = builder.imChatTypeOfAVChatRoom;
    }

    @Deprecated
    AbsRoomMessage(BaseUserEntity sender, String action, String roomId, String roomCode, String roomType, long sendTime, int minIMVersion) {
        super(sender, action, roomId, roomCode, roomType, sendTime, minIMVersion);
        this.roomId = roomId;
        this.roomCode = roomCode;
        this.roomType = roomType;
    }

    @Override
    public final BaseUserEntity getSender() {
        return super.getSender();
    }

    public String getRoomId() {
        return roomId;
    }

    public final String getRoomCode() {
        return roomCode;
    }

    public String getRoomType() {
        return roomType;
    }

    public final boolean isAVChatRoom() {
        return imChatTypeOfAVChatRoom;
    }

    @Override
    public final JSONObject toJSONObject() throws JSONException {
        return super.toJSONObject();
    }

    /**
     * Returns null when the object is null or lacks userId or nickname, because getInt and
     * getString throw and the exception is swallowed; the other fields fall back to the opt
     * defaults of 0 or an empty string.
     */
    protected final BaseUserEntity onParserUserInfo(JSONObject jsonObject) {
        BaseUserEntity userEntity = null;
        if (jsonObject != null) {
            try {
                userEntity = new BaseUserEntity(jsonObject.getInt("userId"), jsonObject.getString("nickname"), jsonObject.optString("portrait"),
                        jsonObject.optInt("gender"), jsonObject.optInt("level"), jsonObject.optLong("vipExpires"),
                        jsonObject.optInt("isDisplayVip"), jsonObject.optLong("yachtExpires"), jsonObject.optInt("yachtLevel"),
                        jsonObject.optInt("isDisplayYacht"), jsonObject.optInt("vipLevel"));
            } catch (JSONException e) {

            }
        }
        return userEntity;
    }

    /**
     * Room fields are copied after the base fields; the instanceof check means a target that is
     * not a room message receives only the base fields.
     */
    @Override
    protected void cloneTo(AbstractMessage message) {
        super.cloneTo(message);
        if (message instanceof AbsRoomMessage) {
            final AbsRoomMessage msg = (AbsRoomMessage) message;
            msg.roomId = roomId;
            msg.roomCode = roomCode;
            msg.roomType = roomType;
        }
    }

    /**
     * A null id or code is written as an empty string and a null type as the Unknown room type, so
     * all three keys are always present in the output.
     */
    @Override
    protected final void appendMessageRootValue(JSONObject jsonObject) throws JSONException {
        jsonObject.put("roomId", roomId == null ? "" : roomId);
        jsonObject.put("roomCode", roomCode == null ? "" : roomCode);
        jsonObject.put("roomType", roomType == null ? RoomConfig.RoomTypeEnum.Unknown.type : roomType);
    }

    @Override
    protected abstract JSONObject getSubContentJson() throws JSONException;

    /**
     * Self-typed builder: SubBuilder is the concrete builder, so chained setters keep returning
     * it, and each concrete builder returns this from getSubBuilder.
     */
    public abstract static class Builder<T extends AbsRoomMessage, SubBuilder extends Builder<T, SubBuilder>> extends AbstractMessage.Builder<T, SubBuilder> {
        protected String roomId;
        protected String roomCode;
        protected String roomType;

        protected boolean imChatTypeOfAVChatRoom = false;

        public Builder(int minIMVersion, JSONObject rootJSONObject) {
            super(minIMVersion, rootJSONObject);
        }

        public Builder(int minIMVersion) {
            super(minIMVersion);
        }

        public SubBuilder setRoomId(String roomId) {
            this.roomId = roomId;
            return getSubBuilder();
        }

        public SubBuilder setRoomCode(String roomCode) {
            this.roomCode = roomCode;
            return getSubBuilder();
        }

        public SubBuilder setRoomType(String roomType) {
            this.roomType = roomType;
            return getSubBuilder();
        }

        public SubBuilder setChatTypeOfAVChatRoom(boolean chatTypeOfAVChatRoom) {
            this.imChatTypeOfAVChatRoom = chatTypeOfAVChatRoom;
            return getSubBuilder();
        }

        /**
         * Valid when built from JSON, or when a positive version and send time were set for a new
         * message; here sendTime only has to be above 0, while the message's own isValid requires
         * it to exceed MIN_TIMESTAMP.
         */
        @Override
        public boolean isValid() {
            return jsonObject != null || (minIMVersion > 0 && sendTime > 0);
        }

        @Override
        public abstract T build() throws JSONException;

        @Override
        protected abstract SubBuilder getSubBuilder();

    }
}
