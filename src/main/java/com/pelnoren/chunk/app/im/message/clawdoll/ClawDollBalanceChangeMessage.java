/*
 * Parses a room message whose "content" object carries a user's balance change: a user id, a party
 * id and two long amounts named token and diamond. The constructor is private, so the nested
 * Builder is the only way to create one. Its build method returns null instead of throwing when
 * the input JSON is null or parsing fails.
 */
package com.pelnoren.chunk.app.im.message.clawdoll;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ClawDollBalanceChangeMessage extends AbsRoomMessage {


    public static final String ACTION = "DOLL_USER_BALANCE_CHANGE";

    private String userId;
    private String partyId;
    private long token;
    private long diamond;

    private ClawDollBalanceChangeMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.optJSONObject("content");
        // Unlike the other room messages, a missing content object is not an error here. The
        // fields keep their defaults: null for the strings and 0 for the amounts.
        if (content != null) {
            userId = content.optString("userId");
            partyId = content.optString("partyId");
            token = content.optLong("token");
            diamond = content.optLong("diamond");
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getPartyId() {
        return partyId;
    }

    public long getToken() {
        return token;
    }

    public long getDiamond() {
        return diamond;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<ClawDollBalanceChangeMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        /**
         * Returns null when jsonObject is null, and also when the base constructor throws
         * JSONException.
         */
        @Override
        public ClawDollBalanceChangeMessage build() {
            if (jsonObject != null) {
                try {
                    return new ClawDollBalanceChangeMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
