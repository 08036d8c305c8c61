/*
 * Signals that a voice chat room was, or was not yet, destroyed. It carries the room id, a destroy
 * time and a flag. The fields are parsed from "content" when the Builder holds JSON; otherwise
 * build takes a local path that copies none of them. No sub-content is written, and validity comes
 * from the base class.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音房间销毁消息
 */
public class VoiceChatRoomDestroyMessage extends AbsRoomMessage {
    private static final int VERSION = 1;
    public static final String ACTION = "CHAT_ROOM_DESTROY";


    private String roomInfoId;
    private long destroyTime;
    //1:已经销毁了房间，0房间还没销毁
    private int isDestroy;


    private VoiceChatRoomDestroyMessage(int minIMVersion, JSONObject msgJson) throws JSONException
    {
        super(minIMVersion, msgJson);
        // A missing "content" throws, so build returns null. The opt getters inside give "", 0 and
        // 0 for absent keys.
        JSONObject contentJsonObject = msgJson.getJSONObject("content");
        // The JSON key is "roomId" but the value is stored as roomInfoId.
        this.roomInfoId = contentJsonObject.optString("roomId");
        this.destroyTime = contentJsonObject.optLong("destroyTime");
        this.isDestroy = contentJsonObject.optInt("isDestroy");
    }

    /**
     * Only the base fields come from the builder, so roomInfoId stays null, destroyTime 0 and
     * isDestroy false.
     */
    private VoiceChatRoomDestroyMessage(Builder builder) {
        super(builder, ACTION, VERSION);
    }

    public String getRoomInfoId() {
        return roomInfoId;
    }
    public long getDestroyTime() {
        return destroyTime;
    }
    /**
     * Only an exact 1 counts as destroyed; any other value, including a missing key, reads as
     * false.
     */
    public boolean isDestroy(){
        return isDestroy == 1;
    }

    @Override
    protected JSONObject getSubContentJson()  {
        // Null: no content is serialized for this message.
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceChatRoomDestroyMessage, Builder> {
        public Builder(int minIMVersion, JSONObject jsonObject)
        {
            super(minIMVersion, jsonObject);
        }


        @Override
        protected VoiceChatRoomDestroyMessage.Builder getSubBuilder()
        {
            return this;
        }

        @Override
        public VoiceChatRoomDestroyMessage build()
        {
            // Null only when JSON parsing throws; without JSON a fields-empty local message is
            // returned.
            VoiceChatRoomDestroyMessage message = null;
            if (jsonObject != null)
            {
                try
                {
                    message = new VoiceChatRoomDestroyMessage(minIMVersion, jsonObject);
                }
                catch (JSONException ignore)
                {
                }
            }
            else
            {
                message = new VoiceChatRoomDestroyMessage(this);
            }
            return message;
        }
    }
}
