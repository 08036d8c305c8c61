/*
 * Announces that a seat-join request was agreed, under the action "SEATS_AGREE_JOIN", pairing a
 * seat ticket with the operator who approved it. The Builder produces the message either by
 * parsing JSON or from setTicket and setOperator. getSubContentJson writes back the same "ticket"
 * and "operator" keys the parser reads. isValid requires both objects to be present and to pass
 * their own assertSelfNonNull checks before the base check runs.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsTicketEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceSeatsJoinAgreeMessage extends AbsRoomMessage {
    public static final String ACTION = "SEATS_AGREE_JOIN";
    private static final int VERSION = 1;

    private final VoiceSeatsTicketEntity ticket;
    private final BaseUserEntity operator;

    /**
     * Both "ticket" and "operator" must be JSON objects inside "content"; if either is missing,
     * getJSONObject throws and Builder.build returns null.
     */
    private VoiceSeatsJoinAgreeMessage(int version, JSONObject jsonObject) throws JSONException {
        super(version, jsonObject);

        JSONObject contentjson = jsonObject.getJSONObject("content");
        ticket = new VoiceSeatsTicketEntity(contentjson.getJSONObject("ticket"));
        operator = new BaseUserEntity(contentjson.getJSONObject("operator"));
    }

    private VoiceSeatsJoinAgreeMessage(VoiceSeatsJoinAgreeMessage.Builder builder) {
        super(builder, ACTION, VERSION);
        ticket = builder.ticket;
        operator = builder.operator;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject contentJson = new JSONObject();
        // An unset ticket or operator is serialized as an empty object rather than omitted, so the
        // receiving parser still finds both keys.
        contentJson.put("ticket", null != ticket ? ticket.toJsonObject() : new JSONObject());
        contentJson.put("operator", null != operator ? operator.toJsonObject() : new JSONObject());

        return contentJson;
    }

    @Override
    public boolean isValid() {
        // The ticket is checked before the operator; a null ticket short-circuits the check, so
        // assertSelfNonNull is never called on null.
        if (null == ticket || !ticket.assertSelfNonNull()) {
            return false;
        }

        if (null == operator || !operator.assertSelfNonNull()) {
            return false;
        }
        return super.isValid();
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceSeatsJoinAgreeMessage, VoiceSeatsJoinAgreeMessage.Builder> {
        private VoiceSeatsTicketEntity ticket;
        private BaseUserEntity operator;

        public Builder(int version, JSONObject json) {
            super(version, json);
        }

        public Builder() {
            super(VoiceSeatsJoinAgreeMessage.VERSION);
        }

        public Builder setTicket(VoiceSeatsTicketEntity ticket) {
            this.ticket = ticket;
            return this;
        }

        public Builder setOperator(BaseUserEntity operator) {
            this.operator = operator;
            return this;
        }

        @Override
        public VoiceSeatsJoinAgreeMessage build() {
            VoiceSeatsJoinAgreeMessage msg = null;
            if (null != jsonObject) {
                try {
                    msg = new VoiceSeatsJoinAgreeMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else {
                msg = new VoiceSeatsJoinAgreeMessage(this);
            }

            return msg;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

    }

    public VoiceSeatsTicketEntity getTicket() {
        return ticket;
    }

    public BaseUserEntity getOperator() {
        return operator;
    }

}
