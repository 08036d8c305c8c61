/*
 * Represents a request to join a seat, under the action "SEATS_JOIN_APPLY", carrying the
 * applicant's id and user details. Unlike the sibling seat messages, parsing here never fails on
 * missing content fields. A missing "applicantId" becomes "" and a missing "user" leaves user
 * null, so such messages are built but then rejected by isValid. The Builder chooses between
 * parsing JSON and using its setters, and getSubContentJson writes the same two keys back.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceSeatsJoinApplyMessage extends AbsRoomMessage {
    public static final String ACTION = "SEATS_JOIN_APPLY";
    private static final int VERSION = 1;

    private final String applicantId;
    private final BaseUserEntity user;

    /**
     * Only "content" itself is mandatory, because getJSONObject throws without it. The two inner
     * fields use opt* reads, so for example {"content":{}} parses into applicantId "" and user
     * null.
     */
    private VoiceSeatsJoinApplyMessage(int version, JSONObject jsonObject) throws JSONException {
        super(version, jsonObject);

        JSONObject contentjson = jsonObject.getJSONObject("content");
        applicantId = contentjson.optString("applicantId");
        JSONObject userJson = contentjson.optJSONObject("user");
        // The explicit null branch is needed because user is final and must be assigned on every
        // path.
        if (null != userJson) {
            user = new BaseUserEntity(userJson);
        } else {
            user = null;
        }

    }

    private VoiceSeatsJoinApplyMessage(VoiceSeatsJoinApplyMessage.Builder builder) {
        super(builder, ACTION, VERSION);
        applicantId = builder.applicantId;
        user = builder.user;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject contentJson = new JSONObject();
        String temp;
        // Defaults keep both keys in the output: applicantId becomes "" and a null user becomes an
        // empty object.
        temp = null != applicantId ? applicantId : "";
        contentJson.put("applicantId", temp);

        JSONObject userJson;
        userJson = null != user ? user.toJsonObject() : new JSONObject();
        contentJson.put("user", userJson);

        return contentJson;
    }

    @Override
    public boolean isValid() {
        // Catches both the "" that optString gives for a missing id and a null id from the
        // Builder.
        if (TextUtils.isEmpty(applicantId)) {
            return false;
        }

        if (null == user || !user.assertSelfNonNull()) {
            return false;
        }
        return super.isValid();
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceSeatsJoinApplyMessage, VoiceSeatsJoinApplyMessage.Builder> {
        private String applicantId;
        private BaseUserEntity user;

        public Builder(int version, JSONObject json) {
            super(version, json);
        }

        public Builder() {
            super(VoiceSeatsJoinApplyMessage.VERSION);
        }

        public Builder setApplicantId(String applicantId) {
            this.applicantId = applicantId;
            return this;
        }

        public Builder setUser(BaseUserEntity user) {
            this.user = user;
            return this;
        }

        @Override
        public VoiceSeatsJoinApplyMessage build() {
            VoiceSeatsJoinApplyMessage msg = null;
            if (null != jsonObject) {
                try {
                    msg = new VoiceSeatsJoinApplyMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else {
                msg = new VoiceSeatsJoinApplyMessage(this);
            }

            return msg;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

    }

    public String getApplicantId() {
        return applicantId;
    }

    public BaseUserEntity getUser() {
        return user;
    }

}
