/*
 * Parses a complaint vote from "content": three required integers (complaint id, complaining user
 * id and expiry) plus an optional target user and localized prompt text. The Builder turns any
 * JSONException, such as a missing id, into a null message.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldenMelodyRoomGrabComplainVoteMessage extends GoldenMelodyRoomAbsMessage {

    public static final String ACTION = "GRAB_COMPLAIN_VOTE";

    private final int complainId;
    private final int complainUserId;
    private final int expiresTime;
    private final MultiLanguageString complainVoteText;
    private final BaseUserEntity targetUser;

    GoldenMelodyRoomGrabComplainVoteMessage(int version, JSONObject jsonObjectX) throws JSONException {
        super(version, jsonObjectX);

        JSONObject c = jsonObjectX.getJSONObject("content");

        this.complainId = c.getInt("complainId");
        this.complainUserId = c.getInt("complainUserId");
        // expiresTime is kept as the raw int; unlike the base class's stageFinishTime it is not
        // scaled to milliseconds.
        this.expiresTime = c.getInt("expiresTime");
        //可能会有null的情况
        this.targetUser = new BaseUserEntity(c.optJSONObject("targetUser"));

        // optJSONObject gives null when "complainVoteText" is absent or not an object, and that
        // value is handed to MultiLanguageString unchanged.
        this.complainVoteText = new MultiLanguageString(c.optJSONObject("complainVoteText"));
    }

    public int getComplainId() {
        return complainId;
    }

    public int getComplainUserId() {
        return complainUserId;
    }

    public int getExpiresTime() {
        return expiresTime;
    }

    public MultiLanguageString getComplainVoteText() {
        return complainVoteText;
    }

    /**
     * Returns the entity built in the constructor without an assertSelfNonNull filter, so when
     * "targetUser" was absent callers get an entity built from null rather than a null reference.
     */
    public BaseUserEntity getTargetUser() {
        return targetUser;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && complainVoteText != null && targetUser != null;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }


    public static class Builder extends AbsRoomMessage.Builder<GoldenMelodyRoomGrabComplainVoteMessage, Builder> {

        public Builder(int version, JSONObject jsonObject) {
            super(version, jsonObject);
        }

        @Override
        public GoldenMelodyRoomGrabComplainVoteMessage build() {
            GoldenMelodyRoomGrabComplainVoteMessage roomMessage = null;
            if (null != this.jsonObject) {
                try {
                    // The constructor is package-private; outside callers go through this method,
                    // which returns null instead of throwing on bad JSON.
                    roomMessage = new GoldenMelodyRoomGrabComplainVoteMessage(minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                }
            }
            return roomMessage;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

}
