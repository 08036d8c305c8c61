/*
 * Parses a SEATS_MODE_CHANGED notice into two values: an on/off seats switch and a seat mode. The
 * integer mode is mapped through VoiceSeatsModeEnum.look, and isValid rejects any code that no
 * constant matches. A message can only be made from JSON. The Builder returns null when there is
 * no JSON or when parsing throws.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describtion 上麦模式改变
 * SEATS_MODE_CHANGED
 * 1:申请上麦
 * 2:自由上麦
 */

public class VoiceSeatsModeChangedMessage extends AbsRoomMessage {


    public static final String ACTION = "SEATS_MODE_CHANGED";
    private static final int VERSION = 1;
    private final boolean seatsSwitch;
    private final VoiceSeatsModeEnum seatsMode;

    VoiceSeatsModeChangedMessage(int version, JSONObject jsonObject) throws JSONException {
        super(version, jsonObject);
        JSONObject content = jsonObject.getJSONObject("content");
        // True only when the value is exactly 1. A missing key, 0, 2 or any other number gives
        // false.
        this.seatsSwitch = 1 == content.optInt("seatsSwitch", 0);
        // A missing or non-numeric mode gives 0, which look cannot match, so the message becomes
        // invalid rather than failing to parse.
        this.seatsMode = VoiceSeatsModeEnum.look(content.optInt("seatsMode"));
    }

    @Override
    public boolean isValid() {
        return seatsMode != null && super.isValid();
    }

    public boolean isSeatsSwitch() {
        return seatsSwitch;
    }

    public VoiceSeatsModeEnum getSeatsMode() {
        return seatsMode;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }


    public static class Builder extends AbsRoomMessage.Builder<VoiceSeatsModeChangedMessage, VoiceSeatsModeChangedMessage.Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public VoiceSeatsModeChangedMessage build() {
            VoiceSeatsModeChangedMessage voiceSeatsModeChangedMessage = null;
            if (this.jsonObject != null) {
                try {
                    voiceSeatsModeChangedMessage = new VoiceSeatsModeChangedMessage(this.minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                }
            }
            return voiceSeatsModeChangedMessage;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

    public enum VoiceSeatsModeEnum {
        APPLY(1),
        FREE(2);
        private final int code;

        VoiceSeatsModeEnum(int code) {
            this.code = code;
        }

        /**
         * Linear scan over the constants that stops at the first equal code. For example, 2 gives
         * FREE and any unmatched value gives null.
         */
        public static VoiceSeatsModeEnum look(int code) {
            VoiceSeatsModeEnum ret = null;
            for (VoiceSeatsModeEnum vsme : values()) {
                if (vsme != null && vsme.getCode() == code) {
                    ret = vsme;
                    break;
                }
            }
            return ret;
        }

        public int getCode() {
            return code;
        }
    }
}
