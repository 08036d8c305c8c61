/*
 * Models the notice that a request to take a seat was rejected. It can be parsed from incoming
 * JSON or assembled locally for sending. The Builder works in two modes. Given JSON, build parses
 * it; otherwise build copies applicantId, user and the inherited sender into a new message, using
 * the local VERSION. getSubContentJson writes the three fields back out as the message content.
 * isValid requires a non-empty applicant id and two users that pass their own self-checks.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describtion 申请上麦被拒绝
 * SEATS_JOIN_REJECT
 */

public class VoiceSeatsJoinRejectMessage extends AbsRoomMessage {


    public static final String ACTION = "SEATS_JOIN_REJECT";
    private static final int VERSION = 1;
    private final String applicantId;
    private final BaseUserEntity user;
    private final BaseUserEntity rejector;

    private VoiceSeatsJoinRejectMessage(int version, JSONObject jsonObject) throws JSONException {
        super(version, jsonObject);
        JSONObject content = jsonObject.getJSONObject("content");
        // optString returns an empty string when the key is absent, and isValid rejects an empty
        // string.
        applicantId = content.optString("applicantId");
        final JSONObject userJson = content.optJSONObject("user");
        user = userJson != null ? new BaseUserEntity(userJson) : null;
        final JSONObject rejectorJson = content.optJSONObject("rejector");
        // A missing rejector object leaves this null, which isValid rejects.
        rejector = rejectorJson != null ? new BaseUserEntity(rejectorJson) : null;
    }

    private VoiceSeatsJoinRejectMessage(Builder builder) {
        super(builder, ACTION, VERSION);
        this.applicantId = builder.applicantId;
        this.user = builder.user;
        this.rejector = builder.sender;
    }

    @Override
    public boolean isValid() {
        // Both user entities must be present and also pass assertSelfNonNull, so an object with
        // missing inner fields still counts as invalid.
        return !TextUtils.isEmpty(applicantId) && user != null && rejector != null && user.assertSelfNonNull() && rejector.assertSelfNonNull() && super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        final JSONObject ret = new JSONObject();
        // Nulls are replaced with an empty string or an empty object. This keeps all three keys in
        // the output, because org.json's put with a null value removes the key instead of storing
        // it.
        ret.put("applicantId", applicantId != null ? applicantId : "");
        ret.put("user", user != null ? user.toJsonObject() : new JSONObject());
        ret.put("rejector", rejector != null ? rejector.toJsonObject() : new JSONObject());
        return ret;
    }

    public String getApplicantId() {
        return applicantId;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public BaseUserEntity getRejector() {
        return rejector;
    }

    /**
     * rejector 沿用父类 Builder 的 sender 成员.
     */
    public static class Builder extends AbsRoomMessage.Builder<VoiceSeatsJoinRejectMessage, VoiceSeatsJoinRejectMessage.Builder> {

        private String applicantId;
        private BaseUserEntity user;

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        /**
         * Constructor for local building. Fill in the fields through the setters and the inherited
         * sender setter before calling build.
         */
        public Builder() {
            super(VERSION);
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
        public VoiceSeatsJoinRejectMessage build() {
        	VoiceSeatsJoinRejectMessage voiceSeatsJoinRejectMessage = null;
            // JSON input takes priority over any setter values. Only the JSON path can yield null,
            // which happens when parsing throws.
            if (jsonObject != null) {
                try {
                    voiceSeatsJoinRejectMessage = new VoiceSeatsJoinRejectMessage(minIMVersion, jsonObject);
                } catch (JSONException ignored) {
                }
            } else {
                // The local path does not validate. Call isValid before sending, since missing
                // setters leave null fields.
                voiceSeatsJoinRejectMessage = new VoiceSeatsJoinRejectMessage(this);
            }
            return voiceSeatsJoinRejectMessage;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
