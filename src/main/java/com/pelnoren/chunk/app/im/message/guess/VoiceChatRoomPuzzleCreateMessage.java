/*
 * Represents a puzzle-creation notice that is only ever built from received JSON, through
 * Builder(version, json).build(). The parsing constructor copies fields out of the nested
 * "content" object and also keeps that object itself. builderPuzzleRootEntity later hands that
 * kept object to a new PuzzleRootEntity. getSubContentJson returns null here, so the class adds no
 * payload of its own.
 */
package com.pelnoren.chunk.app.im.message.guess;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;

import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceChatRoomPuzzleCreateMessage extends AbsRoomMessage {
    public static final String ACTION = "CHAT_ROOM_PUZZLE_CREATE";
    private static final int VERSION = 29;

    private final int userId;
    public String puzzleId;
    public String answer;
    public String description;
    public int participants;
    public int isMultiple;
    public int isShowAnswers;
    public int duration;
    public long expireTime;
    /**
     * The received "content" object, kept so builderPuzzleRootEntity can pass the whole object on,
     * not just the fields copied into this class.
     */
    private final JSONObject contentJson;

    /**
     * Fields absent from "content" default to 0, 0L or an empty string. Only a missing "content"
     * object itself throws, and build() turns that into a null message.
     */
    public VoiceChatRoomPuzzleCreateMessage(int version, JSONObject contentJson) throws JSONException {
        super(version, contentJson);
        JSONObject object = contentJson.getJSONObject("content");
        this.contentJson = object;
        puzzleId = object.optString("puzzleId");
        answer = object.optString("answer");
        description = object.optString("description");
        participants = object.optInt("participants");
        isMultiple = object.optInt("isMultiple");
        isShowAnswers = object.optInt("isShowAnswers");
        duration = object.optInt("duration");
        expireTime = object.optLong("expireTime");
        userId = object.optInt("userId");

    }

    @Override
    protected JSONObject getSubContentJson() {
        return null;
    }

    public String getPuzzleId() {
        return puzzleId;
    }

    public String getAnswer() {
        return answer;
    }

    public String getDescription() {
        return description;
    }

    public int getParticipants() {
        return participants;
    }

    public int getIsMultiple() {
        return isMultiple;
    }

    public int getIsShowAnswers() {
        return isShowAnswers;
    }

    public int getDuration() {
        return duration;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Returns a fresh entity on each call, or null when the content object has no keys, for
     * example a payload of {"content":{}}.
     */
    public PuzzleRootEntity builderPuzzleRootEntity() {
        if(contentJson != null && contentJson.length() != 0){
            PuzzleRootEntity entity = new PuzzleRootEntity();
            entity.initSelf(contentJson);
            return entity;
        }
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceChatRoomPuzzleCreateMessage, Builder> {
        public Builder(int version, JSONObject jsonObject) {
            super(version, jsonObject);
        }

        @Override
        public VoiceChatRoomPuzzleCreateMessage build() {
            VoiceChatRoomPuzzleCreateMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new VoiceChatRoomPuzzleCreateMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

}
