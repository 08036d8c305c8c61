/*
 * Parses one appeal record from JSON: round id, creation time and award name, with opt defaults
 * for missing keys. A null JSON object leaves the fields at their defaults. The record counts as
 * valid only when roundId is non-zero.
 */
package com.pelnoren.chunk.model.claw;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/*
* 抓娃娃申诉记录
* */
public class ClawDollAppealRecordEntity implements IEntity {

    private int roundId;
    private long createdAt;
    private String awardName;

    public ClawDollAppealRecordEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    public int getRoundId() {
        return roundId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getAwardName() {
        return awardName;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (null != jsonObject) {
            roundId = jsonObject.optInt("roundId");
            createdAt = jsonObject.optLong("createdAt");
            awardName = jsonObject.optString("awardName");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return roundId != 0;
    }
}
