/*
 * Carries a seat-application receipt, made of a text and the operating user, under the action
 * "SEATS_APPLY_RECEIPT". The Builder creates it either from incoming JSON or from its two setters.
 * getSubContentJson writes the same "text" and "operator" keys the parsing constructor reads, so
 * both paths share one wire shape. isValid requires a non-empty text and an operator that passes
 * its own check before deferring to the base class.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceSeatsAgreeCallbackMessage extends AbsRoomMessage {
    public static final String ACTION = "SEATS_APPLY_RECEIPT";
    private static final int VERSION = 1;

    private final String text;
    private final BaseUserEntity operator;

    /**
     * Both keys are mandatory: getString and getJSONObject throw JSONException when either is
     * missing, and Builder.build turns that into a null result.
     */
    private VoiceSeatsAgreeCallbackMessage(int version, JSONObject jsonObject) throws JSONException {
        super(version, jsonObject);

        JSONObject contentjson = jsonObject.getJSONObject("content");
        text = contentjson.getString("text");
        operator = new BaseUserEntity(contentjson.getJSONObject("operator"));
    }

    private VoiceSeatsAgreeCallbackMessage(VoiceSeatsAgreeCallbackMessage.Builder builder) {
        super(builder, ACTION, VERSION);
        text = builder.text;
        operator = builder.operator;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject contentJson = new JSONObject();
        String temp;
        // A null text is written as "" and a null operator as an empty object, so serialization
        // never fails on unset builder fields. A message parsed from that "" text would fail
        // isValid.
        temp = null != text ? text : "";
        contentJson.put("text", temp);

        JSONObject userJson;
        userJson = null != operator ? operator.toJsonObject() : new JSONObject();
        contentJson.put("operator", userJson);

        return contentJson;
    }

    @Override
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so a text the serializer defaulted to "" is
        // rejected here.
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        if (null == operator || !operator.assertSelfNonNull()) {
            return false;
        }

        return super.isValid();
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceSeatsAgreeCallbackMessage, VoiceSeatsAgreeCallbackMessage.Builder> {
        private String text;
        private BaseUserEntity operator;

        public Builder(int version, JSONObject json) {
            super(version, json);
        }

        public Builder() {
            super(VoiceSeatsAgreeCallbackMessage.VERSION);
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setOperator(BaseUserEntity operator) {
            this.operator = operator;
            return this;
        }

        @Override
        public VoiceSeatsAgreeCallbackMessage build() {
            VoiceSeatsAgreeCallbackMessage msg = null;
            if (null != jsonObject) {
                try {
                    msg = new VoiceSeatsAgreeCallbackMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else {
                msg = new VoiceSeatsAgreeCallbackMessage(this);
            }

            return msg;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

    }

    public String getText() {
        return text;
    }

    public BaseUserEntity getOperator() {
        return operator;
    }
}
