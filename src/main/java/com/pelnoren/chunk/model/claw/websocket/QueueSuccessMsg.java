/*
 * Takes the user's queue position from data.queue.position, leaving it at 0 when any level of that
 * path is missing, and treats only a positive position as valid.
 */
package com.pelnoren.chunk.model.claw.websocket;

import org.json.JSONObject;

public class QueueSuccessMsg extends BaseMsg {
    private int position;

    public QueueSuccessMsg(JSONObject json) {
        super(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        super.initSelf(json);
        // Each step returns early, so a message without data or queue still keeps the code and
        // message that BaseMsg read.
        if (!json.has("data")) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        if (!data.has("queue")) {
            return;
        }
        JSONObject queue = data.optJSONObject("queue");
        if (queue != null) {
            position = queue.optInt("position");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return position > 0;
    }

    public int getPosition() {
        return position;
    }
}
