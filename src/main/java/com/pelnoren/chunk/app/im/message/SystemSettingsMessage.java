/*
 * Applies three integer switches from the server that control chartlets, duets and singing in duet
 * rooms. It can only be parsed from JSON: the Builder has no setters, build returns null without a
 * JSON object, and no sub-content is produced. isValid accepts only 0 or 1 for each switch on top
 * of the base checks.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemSettingsMessage extends AbsRoomMessage
{
    public static final String ACTION = "SYSTEM_SETTINGS";
    private final int chartletSwitch;
    private final int duetEnabled;
    private final int duetRoomEnableSing;

    private SystemSettingsMessage(int minIMVersion, JSONObject msgJson) throws JSONException
    {
        super(minIMVersion, msgJson);

        // getInt throws when any of the three keys is missing or not convertible to an int. The
        // whole message is then dropped, because build swallows the exception and returns null.
        JSONObject contentJsonObject = msgJson.getJSONObject("content");
        this.chartletSwitch = contentJsonObject.getInt("chartletSwitch");
        this.duetEnabled = contentJsonObject.getInt("duetEnabled");
        this.duetRoomEnableSing = contentJsonObject.getInt("duetRoomEnableSing");
    }


    public int getChartletSwitch()
    {
        return chartletSwitch;
    }



    /**
     * Raw value, as opposed to isDuetEnabled, which treats only exactly 1 as enabled.
     */
    public int getDuetEnabled() {
        return duetEnabled;
    }


    public boolean isDuetEnabled()
    {
        return duetEnabled == 1;
    }

    public boolean isDuetRoomEnableSing()
    {
        return duetRoomEnableSing == 1;
    }

    @Override
    public boolean isValid()
    {
        // For example, duetEnabled 2 makes the message invalid, even though isDuetEnabled would
        // simply report false for it.
        return super.isValid() && (chartletSwitch == 0 || chartletSwitch == 1) && (duetEnabled == 0 || duetEnabled == 1)
                && (duetRoomEnableSing == 0 || duetRoomEnableSing == 1);
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        // Null sub-content: this message is only received, never composed locally.
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<SystemSettingsMessage, Builder>
    {
        public Builder(int minIMVersion, JSONObject jsonObject)
        {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder()
        {
            return this;
        }

        @Override
        public SystemSettingsMessage build()
        {
            // Null when no JSON object was given or a required switch is missing.
            SystemSettingsMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new SystemSettingsMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return message;
        }
    }
}
