/*
 * Parses a room message whose "content" object becomes a ClawDollSuccessesRecordEntity, exposed
 * through getRecord. A missing content object makes the constructor throw JSONException, and the
 * Builder catches it and returns null, as it also does for null input JSON. So a non-null result
 * always holds a record built from a non-null object.
 */
package com.pelnoren.chunk.app.im.message.clawdoll;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.claw.ClawDollSuccessesRecordEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ClawDollRoomRoomSuccessRecordMessage extends AbsRoomMessage {


    public static final String ACTION = "DOLL_ROOM_SUCCESS_ROUND";
    private final ClawDollSuccessesRecordEntity record;

    protected ClawDollRoomRoomSuccessRecordMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.optJSONObject("content");
        if (content == null) {
            throw new JSONException("content is null");
        }
        // The full content object, not a sub-object of it, is passed to the entity.
        record = new ClawDollSuccessesRecordEntity(content);
    }

    public ClawDollSuccessesRecordEntity getRecord() {
        return record;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<ClawDollRoomRoomSuccessRecordMessage, ClawDollRoomRoomSuccessRecordMessage.Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public ClawDollRoomRoomSuccessRecordMessage build() {
            if (jsonObject != null) {
                try {
                    return new ClawDollRoomRoomSuccessRecordMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected ClawDollRoomRoomSuccessRecordMessage.Builder getSubBuilder() {
            return this;
        }
    }
}
