/*
 * Parses one match entry from JSON: id, name, thumbnail URL, the number of items in the match and
 * how many of them are acquired. Missing keys become 0 or an empty string; a null argument throws
 * NullPointerException, which DressMatchInfo catches.
 */
package com.pelnoren.chunk.model.cosplay;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class MatchInfo implements IEntity {

    private int matchId;
    private String name;
    private String thumbnailUrl;
    private int acquiredNumber;
    private int itemNumber;

    public MatchInfo(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        matchId = jsonObject.optInt("matchId");
        name = jsonObject.optString("name");
        thumbnailUrl = jsonObject.optString("thumbnailUrl");
        itemNumber = jsonObject.optInt("itemNumber");
        acquiredNumber = jsonObject.optInt("acquiredNumber");
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only with a positive id; a missing matchId parses as 0 and fails this check.
        return matchId > 0;
    }

    public int getMatchId() {
        return matchId;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getItemNumber() {
        return itemNumber;
    }

    public int getAcquiredNumber() {
        return acquiredNumber;
    }
}
