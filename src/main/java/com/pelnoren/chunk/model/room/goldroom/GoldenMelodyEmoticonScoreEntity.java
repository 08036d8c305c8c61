/*
 * Holds one emoticon score, the score plus the reviewed icon id, built from values or JSON and
 * written back to JSON under the same keys.
 */
package com.pelnoren.chunk.model.room.goldroom;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldenMelodyEmoticonScoreEntity implements IEntity {

    private int score;
    /**
     * 被审表情
     */
    private int reviewedIconId;

    public GoldenMelodyEmoticonScoreEntity(int score, int reviewedIconId) {
        this.score = score;
        this.reviewedIconId = reviewedIconId;
    }

    public GoldenMelodyEmoticonScoreEntity(JSONObject obj) {
        initSelf(obj);
    }

    @Override
    public void initSelf(JSONObject obj) {
        if (obj != null) {
            score = obj.optInt("score", -1);
            // No default is passed, so a missing key yields 0, which passes the != -1 check in
            // assertSelfNonNull; only null input sets -1.
            reviewedIconId = obj.optInt("reviewedIconId");
        } else {
            score = -1;
            reviewedIconId = -1;
        }
    }

    /**
     * Any JSONException from put is caught and the object built so far is returned.
     */
    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("score", score);
            object.put("reviewedIconId", reviewedIconId);
        } catch (JSONException e) {
        }
        return object;
    }

    @Override
    public boolean assertSelfNonNull() {
        // A missing score defaults to -1 and fails here, as does null input for both fields.
        return score >= 0 && reviewedIconId != -1;
    }

    public int getScore() {
        return score;
    }

    public int getReviewedIconId() {
        return reviewedIconId;
    }
}
