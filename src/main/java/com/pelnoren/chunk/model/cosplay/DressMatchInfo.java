/*
 * Parses a match summary from JSON: the maximum match count and a list of MatchInfo entries. After
 * initSelf, matches is not null, because an absent array gives an empty list. The setters return
 * this so calls can be chained.
 */
package com.pelnoren.chunk.model.cosplay;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DressMatchInfo implements IEntity {

    private int maxCount;//最大的匹配次数
    private ArrayList<MatchInfo> matches;

    public DressMatchInfo(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // A null argument throws NullPointerException here, unlike the item classes, which check
        // for null.
        maxCount = jsonObject.optInt("maxCount");

        JSONArray jsonArray = jsonObject.optJSONArray("matches");
        if (jsonArray != null) {
            int length = jsonArray.length();
            matches = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                try {
                    // optJSONObject gives null for a non-object entry, MatchInfo then throws on it
                    // and the catch drops that entry, so the list can be shorter than the array.
                    matches.add(new MatchInfo(jsonArray.optJSONObject(i)));
                } catch (Exception ignored) {
                }
            }
        } else {
            matches = new ArrayList<>(0);
        }
    }

    public int getMaxCount() {
        return maxCount;
    }

    public DressMatchInfo setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public ArrayList<MatchInfo> getMatches() {
        return matches;
    }

    public DressMatchInfo setMatches(ArrayList<MatchInfo> matches) {
        this.matches = matches;
        return this;
    }

    @Override
    public boolean assertSelfNonNull() {
        // Always reports valid, whatever was parsed.
        return true;
    }
}
