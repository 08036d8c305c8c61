/*
 * Parses the complaint-vote settings from "content.complainConfig": an on/off flag, an expiry
 * duration and a localized text. The stage finish time is read first by the shared base
 * constructor. The nested Builder wraps the package-private constructor and turns any parsing
 * failure into a null result, so callers must null-check what build returns.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldenMelodyGrabVoteConfigUpdateMessage extends GoldenMelodyRoomAbsMessage {

    public static final String ACTION = "GRAB_COMPLAIN_CONFIG_CHANGED";

    private final int configSwitch;
    private final int expireDuration;
    private final MultiLanguageString complainText;

    GoldenMelodyGrabVoteConfigUpdateMessage(int version, JSONObject jsonObjectX) throws JSONException {
        super(version, jsonObjectX);

        JSONObject complainConfig = jsonObjectX.getJSONObject("content").getJSONObject("complainConfig");
        // "switch" is a required int; isSwitchOn treats only the value 1 as on, so 0, 2 or -1 all
        // read as off.
        configSwitch = complainConfig.getInt("switch");
        expireDuration = complainConfig.getInt("expireDuration");
        // complainText is optional: optJSONObject gives null when the key is absent or not an
        // object, and that value is passed straight to MultiLanguageString.
        complainText = new MultiLanguageString(complainConfig.optJSONObject("complainText"));
    }

    public boolean isSwitchOn() {
        return 1 == configSwitch;
    }

    public int getExpireDuration() {
        return expireDuration;
    }

    public MultiLanguageString getComplainText() {
        return complainText;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<GoldenMelodyGrabVoteConfigUpdateMessage, Builder> {

        public Builder(int version, JSONObject jsonObject) {
            super(version, jsonObject);
        }

        @Override
        public GoldenMelodyGrabVoteConfigUpdateMessage build() {
            GoldenMelodyGrabVoteConfigUpdateMessage message = null;
            if (null != this.jsonObject) {
                try {
                    // A JSONException from a missing "content", "complainConfig", "switch" or
                    // "expireDuration" is swallowed here, so build returns null instead of
                    // throwing.
                    message = new GoldenMelodyGrabVoteConfigUpdateMessage(minIMVersion, this.jsonObject);
                } catch (JSONException ex) {
                }
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
