/*
 * Holds one keyword of a word-guessing subject, an ID and a name parsed from JSON. Null input
 * gives ID -1 and a null name, and assertSelfNonNull accepts the keyword only with a non-negative
 * ID and a non-empty name, which is how the subject detail filters keywords.
 */
package com.pelnoren.chunk.model.guess;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public final class GuessWordKeyWordEntity implements IEntity {
    /**
     * 关键词ID
     */
    private int keywordId;

    /**
     * 关键词名称
     */
    private String name;

    public GuessWordKeyWordEntity(JSONObject data) {
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        if(data != null) {
            keywordId = data.optInt("keywordId", -1);
            name = data.optString("name", "");
        } else {
            keywordId = -1;
            name = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return keywordId >= 0 && name != null && name.length() > 0;
    }

    public int getKeywordId() {
        return keywordId;
    }

    public String getName() {
        return name;
    }
}
