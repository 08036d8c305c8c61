/*
 * Holds a payment-success record under the ACTION string: the recharge entry, the price, the
 * product category and the payment transaction id. From JSON, every field is optional and read
 * with opt* calls from "content". Without JSON, the Builder creates an instance through the
 * superclass builder constructor and leaves the fields null or 0.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付成功消息
 */
public class PaySuccessMessage extends AbsRoomMessage {

    public static final String ACTION = "RECHARGE_BRANCH_STAT";
    private static final int VERSION = 1;

    private volatile String feature; //充值入口
    private volatile long price; //商品价格
    private volatile String productCategory; //商品分类
    private volatile String payTransactionId; //支付唯一ID


    /**
     * Only a missing "content" object throws here. An absent field becomes an empty string, or 0
     * for price.
     */
    private PaySuccessMessage(int minIMVersion, JSONObject jsonObject) throws JSONException{
        super(minIMVersion, jsonObject);
        jsonObject = jsonObject.getJSONObject("content");
        feature = jsonObject.optString("feature");
        price = jsonObject.optLong("price");
        productCategory = jsonObject.optString("productCategory");
        payTransactionId = jsonObject.optString("payTransactionId");
    }

    private PaySuccessMessage(Builder builder){
        super(builder, ACTION, VERSION);
    }

    public String getFeature() {
        return feature;
    }

    public long getPrice() {
        return price;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public String getPayTransactionId() {
        return payTransactionId;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        // org.json's put removes a key whose value is null, so fields left null by the no-JSON
        // path are omitted. The price is written as a number, not a string.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("feature", feature);
        jsonObject.put("price", price);
        jsonObject.put("productCategory", productCategory);
        jsonObject.put("payTransactionId", payTransactionId);
        return jsonObject;
    }

    public static class Builder extends AbsRoomMessage.Builder<PaySuccessMessage,Builder>{

        public Builder(int minRoomVersion, JSONObject jsonObject){
            super(minRoomVersion,jsonObject);
        }

        @Override
        public PaySuccessMessage build() {
            PaySuccessMessage result = null;
            // A parse failure returns null; the no-JSON branch always returns an instance.
            if(jsonObject != null) {
                try{
                    result = new PaySuccessMessage(minIMVersion,jsonObject);
                }catch (JSONException e){

                }

            }else{
                result = new PaySuccessMessage(this);
            }

            return result;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

}
