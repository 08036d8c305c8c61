/*
 * Carries the download progress of a grab-room song as an integer rate measured against the MAX
 * scale. It can be parsed from JSON or built locally with setRate, in which case getSubContentJson
 * writes the rate back under the "rate" key. isValid rejects any negative rate.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldenMelodyRoomResourceProgressMessage extends AbsRoomMessage {

    public static final String ACTION = "GRAB_SONG_DOWNLOAD_PROGRESS";
    private static final int VERSION = 1;

    public static final int MAX = 1000;

    public static class Builder extends AbsRoomMessage.Builder<GoldenMelodyRoomResourceProgressMessage, Builder> {

        /**
         * -1 is the unset value; a Builder whose setRate is never called builds a message that
         * isValid rejects.
         */
        private int rate = -1;

        public Builder() {
            super(VERSION);
        }

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder setRate(int rate) {
            this.rate = rate;
            return this;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public GoldenMelodyRoomResourceProgressMessage build() {
            if (jsonObject != null) {
                try {
                    return new GoldenMelodyRoomResourceProgressMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else {
                return new GoldenMelodyRoomResourceProgressMessage(this);
            }
            return null;
        }
    }

    GoldenMelodyRoomResourceProgressMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject contentObject = jsonObject.getJSONObject("content");
        // A missing rate also falls back to -1, so an incoming message without it fails isValid.
        this.rate = contentObject.optInt("rate", -1);
    }

    private GoldenMelodyRoomResourceProgressMessage(Builder builder) {
        super(builder, ACTION, VERSION);
        this.rate = builder.rate;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        final JSONObject object = new JSONObject();
        object.put("rate", rate);
        return object;
    }

    public int getRate() {
        return rate;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && rate >= 0;
    }

    private final int rate;

    /**
     * Rates are read against this fixed ceiling: a rate of 250 is 250 out of 1000, one quarter of
     * MAX.
     */
    public int getMax() {
        return MAX;
    }
}
