/*
 * Carries another user's recharge event: a recharged amount, a total and a message text, all
 * required in the JSON "content". It is only built from incoming JSON, and the builder returns
 * null when it holds none.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherRechargeMessage extends AbsRoomMessage {

    public static final String ACTION = "OTHER_RECHARGE";
    private static final int VERSION = 1;

    private final int rechargeKdNum;
    private final int kdNum;
    private final String message;

    private OtherRechargeMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject contentJson = jsonObject.getJSONObject("content");
        // getInt and getString throw JSONException when a key is missing or has the wrong type, so
        // one bad field makes Builder.build return null.
        this.rechargeKdNum = contentJson.getInt("rechargeKdNum");
        this.kdNum = contentJson.getInt("kdNum");
        this.message = contentJson.getString("message");
    }

    public int getRechargeKdNum() {
        return rechargeKdNum;
    }

    public int getKdNum() {
        return kdNum;
    }

    public String getMessage() {
        return message;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Both numbers are written as strings, and a null message is written as an empty string.
        json.put("rechargeKdNum", String.valueOf(rechargeKdNum));
        json.put("kdNum", String.valueOf(kdNum));
        json.put("message", this.message == null ? "" : this.message);
        return json;
    }

    public static class Builder extends AbsRoomMessage.Builder<OtherRechargeMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected OtherRechargeMessage.Builder getSubBuilder() {
            return this;
        }

        @Override
        public OtherRechargeMessage build() {
            if (jsonObject != null) {
                try {
                    return new OtherRechargeMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }
}
