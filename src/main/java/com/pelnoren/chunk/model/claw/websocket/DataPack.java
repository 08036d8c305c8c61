/*
 * Splits an incoming JSON envelope into an event name and its data object, and counts as valid
 * only when both are present.
 */
package com.pelnoren.chunk.model.claw.websocket;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class DataPack implements IEntity {
    private String event;
    private JSONObject data;

    public DataPack(JSONObject json) {
        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json == null) {
            return;
        }
        event = json.optString("event");
        data = json.optJSONObject("data");
    }

    @Override
    public boolean assertSelfNonNull() {
        // A missing or empty event, or a data value that is missing or not a JSON object, fails
        // the check. A null input fails too, since both fields stay unset.
        return !TextUtils.isEmpty(event) && data != null;
    }

    public String getEvent() {
        return event;
    }

    public JSONObject getData() {
        return data;
    }
}
