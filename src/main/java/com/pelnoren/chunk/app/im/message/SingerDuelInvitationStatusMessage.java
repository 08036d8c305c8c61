/*
 * Holds a singer's answer to a duel invitation: an invite id, an integer result and a time. It is
 * parsed leniently from "content" with opt getters, or filled from Builder setters, and
 * getSubContentJson writes the same three keys back. Builder.build parses when a JSON object was
 * supplied and otherwise copies the setter values. Validity depends on the invite id alone.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *    演唱者的挑战回应
 */
public final class SingerDuelInvitationStatusMessage extends AbsRoomMessage
{
    private static final int VERSION = 1;
    public static final String ACTION = "MSG_GAME_INVITATION_RESULT";

    private volatile String inviteId;
    private volatile int inviteResult;
    private volatile long inviteTime;

    private SingerDuelInvitationStatusMessage(int minIMVersion, JSONObject msgJson) throws JSONException
    {
        super(minIMVersion, msgJson);
        // optJSONObject means a missing "content" does not throw. The fields then keep their
        // defaults: a null id, a result of 0 and a time of 0.
        JSONObject jsonObject = msgJson.optJSONObject("content");
        if (jsonObject != null)
        {
            // optString returns "" for a missing key, so any message that does have "content" ends
            // up with a non-null id and passes isValid. Only a message with no content at all
            // fails.
            inviteId = jsonObject.optString("inviteId");
            inviteResult = jsonObject.optInt("inviteResult");
            inviteTime = jsonObject.optLong("inviteTime");
        }
    }

    private SingerDuelInvitationStatusMessage(Builder builder)
    {
        super(builder, ACTION, VERSION);
        this.inviteResult = builder.inviteResult;
        this.inviteId = builder.inviteId;
        this.inviteTime = builder.inviteTime;
    }


    public String getInviteId()
    {
        return inviteId;
    }

    public int getInviteResult()
    {
        return inviteResult;
    }

    public long getInviteTime()
    {
        return inviteTime;
    }

    @Override
    public boolean isValid()
    {
        // Checks only inviteId and does not call super.isValid, so the base class's sender and
        // room requirements do not apply to this message.
        return inviteId != null;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject json = new JSONObject();
        try
        {
            json.put("inviteId", inviteId);
            json.put("inviteResult", inviteResult);
            json.put("inviteTime", inviteTime);
        }
        catch (JSONException e)
        {
        }
        return json;
    }

    /**
     * Unlike the message fields, these builder fields are not volatile. The builder is filled and
     * then read by build on the same path.
     */
    public static class Builder extends AbsRoomMessage.Builder<SingerDuelInvitationStatusMessage, Builder>
    {
        private String inviteId;
        private int inviteResult;

        private long inviteTime;

        public Builder(int minIMVersion, JSONObject jsonObject)
        {
            super(minIMVersion, jsonObject);
        }

        public Builder setInviteId(String inviteId)
        {
            this.inviteId = inviteId;
            return this;
        }

        public Builder setInviteResult(int inviteResult)
        {
            this.inviteResult = inviteResult;
            return this;
        }

        public Builder setInviteTime(long inviteTime)
        {
            this.inviteTime = inviteTime;
            return this;
        }

        public Builder()
        {
            super(VERSION);
        }

        @Override
        protected Builder getSubBuilder()
        {
            return this;
        }

        @Override
        public SingerDuelInvitationStatusMessage build()
        {
            // A JSON object takes priority over any setter values, and a parse failure leaves the
            // result null.
            SingerDuelInvitationStatusMessage message = null;
            if (jsonObject != null)
            {
                try
                {
                    message = new SingerDuelInvitationStatusMessage(minIMVersion, jsonObject);
                }
                catch (JSONException ignore)
                {
                }
            }
            else
            {
                // The local path copies all three setter values; an unset id stays null and makes
                // the message invalid.
                message = new SingerDuelInvitationStatusMessage(this);
            }
            return message;
        }
    }
}
