/*
 * Reads a game result from the nested data object: result, miss count, promise values, an off
 * flag, queue total, maintenance flag, an award id, optional pinch figures and a priority value.
 * Several ints arrive as 0 or 1 and are exposed as booleans, where only 1 means true. BaseMsg's
 * constructor calls initSelf, so this override runs before the constructor body here. The fields
 * have no initializers that would reset the parsed values afterwards.
 */
package com.pelnoren.chunk.model.claw.websocket;

import org.json.JSONObject;

public class GameResultMsg extends BaseMsg {
    private int result;
    private int missCount;
    private int isPromise;
    private int promiseCount;
    private int off;
    private int queueTotal;
    private int playAwardId;
    private int pinchGrabbedCount;
    private int pinchPlayAwardId;
    private int priorityAt;
    private boolean isMaintain; // 夹子是否是维护状态

    public GameResultMsg(JSONObject json) {
        super(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        super.initSelf(json);
        // Parsing needs a data object in the message, since optJSONObject returns null when it is
        // missing and the lines below read from it directly.
        JSONObject data = json.optJSONObject("data");
        result = data.optInt("result");
        missCount = data.optInt("missCount");
        isPromise = data.optInt("isPromise");
        promiseCount = data.optInt("promiseCount");
        off = data.optInt("off");
        queueTotal = data.optInt("queueTotal");
        isMaintain = data.optInt("isMaintain", 0) == 1;

        JSONObject content = data.optJSONObject("playAward");
        if (content != null) {
            playAwardId = content.optInt("playAwardId");
        }

        content = data.optJSONObject("pinch");
        if (content != null) {
            pinchGrabbedCount = content.optInt("grabbedCount");
            pinchPlayAwardId = content.optInt("playAwardId");
        } else {
            // -1 marks that no pinch object came with the result, which keeps it apart from a real
            // count of 0.
            pinchGrabbedCount = -1;
            pinchPlayAwardId = -1;
        }
        // Defaults to -1 when the key is missing, while the other values in data default to 0.
        priorityAt = data.optInt("priorityAt", -1);
    }

    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull();
    }

    public boolean getResult() {
        return result == 1;
    }

    public int getMissCount() {
        return missCount;
    }

    public boolean isPromise() {
        return isPromise == 1;
    }

    public int getPromiseCount() {
        return promiseCount;
    }

    public boolean getOff() {
        return off == 1;
    }

    public int getQueueTotal() {
        return queueTotal;
    }

    public int getPlayAwardId() {
        return playAwardId;
    }

    public int getPinchGrabbedCount() {
        return pinchGrabbedCount;
    }

    public int getPinchPlayAwardId() {
        return pinchPlayAwardId;
    }

    public boolean isMaintain() {
        return isMaintain;
    }

    public int getPriorityAt() {
        return priorityAt;
    }
}
