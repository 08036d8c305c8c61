/*
 * Represents the receipt sent back after a seat invitation, under the action
 * "SEATS_INVITE_RECEIPT". It holds only a text and the operator who acted. Instances come from the
 * Builder, which either parses a JSON envelope or uses values from setText and setOperator.
 * getSubContentJson mirrors the keys the parser reads. isValid rejects a missing text or an
 * operator that fails assertSelfNonNull, then applies the base rules.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceSeatsInviteCallbackMessage extends AbsRoomMessage {
    public static final String ACTION = "SEATS_INVITE_RECEIPT";
    private static final int VERSION = 1;

    private final String text;
    private final BaseUserEntity operator;

    /**
     * The "content" object must hold a "text" string and an "operator" object; getString and
     * getJSONObject throw when either is absent, so build yields null.
     */
    private VoiceSeatsInviteCallbackMessage(int version, JSONObject jsonObject) throws JSONException {
        super(version, jsonObject);

        JSONObject contentjson = jsonObject.getJSONObject("content");
        text = contentjson.getString("text");
        operator = new BaseUserEntity(contentjson.getJSONObject("operator"));
    }

    private VoiceSeatsInviteCallbackMessage(VoiceSeatsInviteCallbackMessage.Builder builder) {
        super(builder, ACTION, VERSION);
        text = builder.text;
        operator = builder.operator;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject contentJson = new JSONObject();
        String temp;
        // Nulls are replaced rather than written, so the output always has both keys: text becomes
        // "" and operator an empty JSON object.
        temp = null != text ? text : "";
        contentJson.put("text", temp);

        JSONObject userJson;
        userJson = null != operator ? operator.toJsonObject() : new JSONObject();
        contentJson.put("operator", userJson);

        return contentJson;
    }

    @Override
    public boolean isValid() {
        // Checked first because it is cheap; null and "" both make the message invalid.
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        if (null == operator || !operator.assertSelfNonNull()) {
            return false;
        }

        return super.isValid();
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceSeatsInviteCallbackMessage, VoiceSeatsInviteCallbackMessage.Builder> {
        private String text;
        private BaseUserEntity operator;

        public Builder(int version, JSONObject json) {
            super(version, json);
        }

        public Builder() {
            super(VoiceSeatsInviteCallbackMessage.VERSION);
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
        public VoiceSeatsInviteCallbackMessage build() {
            VoiceSeatsInviteCallbackMessage msg = null;
            if (null != jsonObject) {
                try {
                    msg = new VoiceSeatsInviteCallbackMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else {
                msg = new VoiceSeatsInviteCallbackMessage(this);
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
