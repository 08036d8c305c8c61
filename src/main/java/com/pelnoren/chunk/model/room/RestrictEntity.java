/*
 * Immutable limit read from JSON: beatCount, and a singers list copied into a String array.
 * restrictSingers is null when there is no input or the array is missing or empty, so it is never
 * an empty array. beatCount is 0 in those cases.
 */
package com.pelnoren.chunk.model.room;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 限制同一首歌演唱次数/或同一位歌手演唱次数
 */
public final class RestrictEntity {
    public final String[] restrictSingers;
    public final int beatCount;

    /**
     * 限制同一首歌演唱次数/或同一位歌手演唱次数
     */
    public RestrictEntity(JSONObject jsonObj) {
        if (jsonObj != null) {
            // A missing beatCount gives 0.
            this.beatCount = jsonObj.optInt("beatCount", 0);
            JSONArray singers = jsonObj.optJSONArray("singers");
            if (singers != null && singers.length() > 0) {
                restrictSingers = new String[singers.length()];
                for (int i = 0, size = singers.length(); i < size; i++) {
                    restrictSingers[i] = singers.optString(i, "");
                }
            } else {
                restrictSingers = null;
            }
        } else {
            restrictSingers = null;
            beatCount = 0;
        }
    }
}
