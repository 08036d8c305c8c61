/*
 * Carries the mutual-following state between two users as a room-style message under the
 * FOLLOWING_RELATIONSHIP action. It is built either from a received JSON object, reading
 * content.mutualFollowing, or locally from an int. getSubContentJson writes that same single key
 * back.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

public final class PrivateRelationshipChangedMessage extends AbsRoomMessage {
    public static final String ACTION = "FOLLOWING_RELATIONSHIP";
    private static final int VERSION = 1;

    public static final int RELATIONSHIP_OF_STRANGER = 0;//陌生人
    public static final int RELATIONSHIP_OF_FRIEND = 1;//朋友

    /**
     * Meant to hold RELATIONSHIP_OF_STRANGER or RELATIONSHIP_OF_FRIEND, but any int from the
     * payload or Builder is kept unchanged.
     */
    private volatile int mutualFollowing = RELATIONSHIP_OF_STRANGER;//双向关注状态

    private PrivateRelationshipChangedMessage(PrivateRelationshipChangedMessage.Builder builder) {
        super(builder, ACTION, VERSION);
        this.mutualFollowing = builder.mutualFollowing;
    }

    private PrivateRelationshipChangedMessage(int version, JSONObject jsonObject) throws JSONException {
        super(version, jsonObject);
        // A missing content object keeps the stranger default, and a missing key inside it also
        // yields 0.
        JSONObject contentJson = jsonObject.optJSONObject("content");
        if (contentJson != null) {
            mutualFollowing = contentJson.optInt("mutualFollowing", 0);
        }
    }

    @Override
    protected JSONObject getSubContentJson() {
        JSONObject contentJson = new JSONObject();
        try {
            contentJson.put("mutualFollowing", mutualFollowing);
        } catch (JSONException e) {
        }
        return contentJson;
    }

    /**
     * 获取与对方的关系
     */
    public int getRelationship() {
        return mutualFollowing;
    }

    @Override
    public boolean isValid() {
        boolean valid = super.isValid();
        // This parses as (valid && sender != null) ? assertSelfNonNull : valid. A null sender
        // therefore does not fail the check, and only a present sender is further tested by
        // assertSelfNonNull.
        return valid && sender != null ? sender.assertSelfNonNull() : valid;
    }

    public static class Builder extends AbsRoomMessage.Builder<PrivateRelationshipChangedMessage, Builder> {
        private int mutualFollowing = 0;

        public Builder(int version, JSONObject jsonOrigin) {
            super(version, jsonOrigin);
        }

        public Builder(int mutualFollowing) {
            super(1);
            this.mutualFollowing = mutualFollowing;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public PrivateRelationshipChangedMessage build() {
            // With a payload present, a JSONException from the constructor makes this return null.
            // Otherwise the local path always builds a message.
            PrivateRelationshipChangedMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new PrivateRelationshipChangedMessage(minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                }
            } else {
                message = new PrivateRelationshipChangedMessage(this);
            }
            return message;
        }
    }

}
