/*
 * Reads a game round's id, end time and miss count from data.round, or takes them directly through
 * the second constructor. A round is valid only when both its id and its end time are positive.
 */
package com.pelnoren.chunk.model.claw.websocket;

import org.json.JSONObject;

public class StartGameMsg extends BaseMsg {
    private int roundId;
    private long endAt;
    private int missCount;

    public StartGameMsg(JSONObject json) {
        super(json);
    }

    public StartGameMsg(int roundId, long endAt, int missCount) {
        // The empty object passes through initSelf, which stops at the missing data key, so the
        // assignments below are not overwritten. Code stays 0 and message stays empty.
        super(new JSONObject());
        this.roundId = roundId;
        this.endAt = endAt;
        this.missCount = missCount;
    }

    @Override
    public void initSelf(JSONObject json) {
        super.initSelf(json);
        if (!json.has("data")) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        if (!data.has("round")) {
            return;
        }
        JSONObject round = data.optJSONObject("round");
        if (round != null) {
            roundId = round.optInt("id");
            endAt = round.optLong("endAt");
            missCount = round.optInt("missCount");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // missCount is not checked, so a round with 0 misses still passes.
        return roundId > 0 && endAt > 0;
    }

    public int getRoundId() {
        return roundId;
    }

    public long getEndAt() {
        return endAt;
    }

    public int getMissCount() {
        return missCount;
    }
}
