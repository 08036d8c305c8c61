/*
 * Carries another user's gold recharge event: a recharged amount and a gold total, both read as
 * required integers from the JSON "content". It is only built from incoming JSON, and the builder
 * returns null when it holds none.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherGoldRechargeMessage extends AbsRoomMessage {

    public static final String ACTION = "OTHER_GOLD_RECHARGE";
    private static final int VERSION = 1;

    private final int rechargeGoldNum;
    private final int goldNum;

    private OtherGoldRechargeMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject contentJson = jsonObject.getJSONObject("content");
        // getInt throws JSONException when a key is missing or not numeric, and Builder.build then
        // returns null instead of a message.
        this.rechargeGoldNum = contentJson.getInt("rechargeGoldNum");
        this.goldNum = contentJson.getInt("goldNum");
    }

    public int getRechargeGoldNum() {
        return rechargeGoldNum;
    }

    public int getGoldNum() {
        return goldNum;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Both numbers are written as strings rather than JSON numbers.
        json.put("rechargeGoldNum", String.valueOf(rechargeGoldNum));
        json.put("kdNum", String.valueOf(goldNum));
        return json;
    }

    public static class Builder extends AbsRoomMessage.Builder<OtherGoldRechargeMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected OtherGoldRechargeMessage.Builder getSubBuilder() {
            return this;
        }

        @Override
        public OtherGoldRechargeMessage build() {
            if (jsonObject != null) {
                try {
                    return new OtherGoldRechargeMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            } else {
                return null;
            }
        }

    }
}
