/*
 * Announces a seat invitation, under the action "SEATS_INVITE_JOIN", made of a seat ticket and the
 * operator who sent it. It is created through the Builder, either by parsing a JSON envelope or
 * from setTicket and setOperator. getSubContentJson emits the same "ticket" and "operator" keys
 * the parser expects. isValid requires both to be non-null and self-consistent according to
 * assertSelfNonNull before deferring to AbsRoomMessage.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsTicketEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceSeatsJoinInviteMessage extends AbsRoomMessage {
    public static final String ACTION = "SEATS_INVITE_JOIN";
    private static final int VERSION = 1;

    private final VoiceSeatsTicketEntity ticket;
    private final BaseUserEntity operator;

    /**
     * Strict parsing: getJSONObject throws when "content", "ticket" or "operator" is missing, so a
     * partial invite never becomes a message.
     */
    private VoiceSeatsJoinInviteMessage(int version, JSONObject jsonObject) throws JSONException {
        super(version, jsonObject);

        JSONObject contentjson = jsonObject.getJSONObject("content");
        ticket = new VoiceSeatsTicketEntity(contentjson.getJSONObject("ticket"));
        operator = new BaseUserEntity(contentjson.getJSONObject("operator"));
    }

    private VoiceSeatsJoinInviteMessage(VoiceSeatsJoinInviteMessage.Builder builder) {
        super(builder, ACTION, VERSION);
        ticket = builder.ticket;
        operator = builder.operator;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject contentJson = new JSONObject();
        // Null members become empty JSON objects, so serialization succeeds even for a builder
        // where only one setter was called.
        contentJson.put("ticket", null != ticket ? ticket.toJsonObject() : new JSONObject());
        contentJson.put("operator", null != operator ? operator.toJsonObject() : new JSONObject());

        return contentJson;
    }

    @Override
    public boolean isValid() {
        // Each null test runs before the matching assertSelfNonNull call, so the method never
        // dereferences a null member.
        if (null == ticket || !ticket.assertSelfNonNull()) {
            return false;
        }

        if (null == operator || !operator.assertSelfNonNull()) {
            return false;
        }
        return super.isValid();
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceSeatsJoinInviteMessage, VoiceSeatsJoinInviteMessage.Builder> {
        private VoiceSeatsTicketEntity ticket;
        private BaseUserEntity operator;

        public Builder(int version, JSONObject json) {
            super(version, json);
        }

        public Builder() {
            super(VoiceSeatsJoinInviteMessage.VERSION);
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
        public VoiceSeatsJoinInviteMessage build() {
            VoiceSeatsJoinInviteMessage msg = null;
            if (null != jsonObject) {
                try {
                    msg = new VoiceSeatsJoinInviteMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else {
                msg = new VoiceSeatsJoinInviteMessage(this);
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
