/*
 * Represents the chat-room notice that another user opened VIP. It holds the expiry value, a
 * direct kd increase, a product name and a reason, which the constants spell as "buy" or "give".
 * The Builder only parses from message JSON. The final fields are read once from the "content"
 * object and written back with the same keys by getSubContentJson.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他人开通vip, 显示在聊天室内
 */
public class OtherVipRechargeMessage extends AbsRoomMessage {

    public static final String ACTION = "OTHER_VIP_RECHARGE";
    public static final String VIP_RECHARGE_REASON_BUY = "buy";//购买
    public static final String VIP_RECHARGE_REASON_GIVE = "give";//赠送

    public @interface VipRechargeReason{}

    private final long vipExpires;
    private final int kdNum; //直接增加的kd
    private final String productName; //商品名称
    private final String reason; //开通原因：buy 或 give

    /**
     * vipExpires, kdNum and reason are required and throw JSONException when missing, so build
     * returns null. productName falls back to an empty string.
     */
    private OtherVipRechargeMessage(int minIMVersion, JSONObject jsonObject) throws JSONException{
        super(minIMVersion, jsonObject);
        jsonObject = jsonObject.getJSONObject("content");
        vipExpires = jsonObject.getLong("vipExpires");
        kdNum = jsonObject.getInt("kdNum");
        productName = jsonObject.optString("productName","");
        reason = jsonObject.getString("reason");
    }


    public long getVipExpires() {
        return vipExpires;
    }

    public int getKdNum() {
        return kdNum;
    }

    public String getReason() {
        return reason;
    }

    public String getProductName() {
        return productName;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The numbers are written as strings, which org.json's getLong and getInt read back as
        // numbers. Null strings are written as empty strings.
        jsonObject.put("vipExpires", Long.toString(vipExpires));
        jsonObject.put("kdNum", Integer.toString(kdNum));
        jsonObject.put("productName",productName == null ? "" : productName);
        jsonObject.put("reason",reason == null ? "" : reason);
        return jsonObject;

    }

    public static class Builder extends AbsRoomMessage.Builder<OtherVipRechargeMessage,Builder>{

        public Builder(int minRoomVersion, JSONObject jsonObject){
            super(minRoomVersion,jsonObject);
        }

        @Override
        public OtherVipRechargeMessage build() {
            OtherVipRechargeMessage result = null;
            // Without JSON there is nothing to parse, so build returns null, just as it does when
            // parsing fails.
            if(jsonObject != null) {
                try{
                    result = new OtherVipRechargeMessage(minIMVersion,jsonObject);
                }catch (JSONException e){

                }

            }
            return result;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

}
