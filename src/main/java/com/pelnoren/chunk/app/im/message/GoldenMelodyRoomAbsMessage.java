/*
 * Shared base for these room messages: it reads an optional stage finish time, stores it in
 * milliseconds, and rejects negative values in isValid. Subclasses may replace it through
 * setStageFinishTimeBySpecialLogic.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GoldenMelodyRoomAbsMessage extends AbsRoomMessage {

    private long stageFinishTime;

    GoldenMelodyRoomAbsMessage(int version, JSONObject jsonObjectX) throws JSONException {
        super(version, jsonObjectX);
        JSONObject currentContentJson = jsonObjectX.getJSONObject("content");
        // Seconds become milliseconds: 90 becomes 90000, and a missing key gives 0.
        this.stageFinishTime = 1000 * currentContentJson.optLong("stageFinishTime", 0);
    }

    @Override
    public boolean isValid() {
        return super.isValid() && this.stageFinishTime >= 0;
    }

    public long getStageFinishTime() {
        return stageFinishTime;
    }

    protected void setStageFinishTimeBySpecialLogic(long stageFinishTime) {
        this.stageFinishTime = stageFinishTime;
    }
}
