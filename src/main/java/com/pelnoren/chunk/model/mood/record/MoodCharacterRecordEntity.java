/*
 * One character to be recorded and its index in the lyrics, convertible to and from compact JSON
 * with keys "c" and "i". There are two JSON forms. The app form stores the character as is, and
 * the server form passes it through the MoodConfig conversion in each direction.
 */
package com.pelnoren.chunk.model.mood.record;

import com.pelnoren.chunk.controller.activity.mood.MoodConfig;

import org.json.JSONObject;

public final class MoodCharacterRecordEntity {
    /**
     * 要录制的字符
     */
    public final int character;

    /**
     * 该字符在整体歌词中的索引
     */
    public final int lyricIndex;

    /**
     * @param character  要录制的字符
     * @param lyricIndex 该字符在整体歌词中的索引
     */
    public MoodCharacterRecordEntity(int character, int lyricIndex) {
        this.character = character;
        this.lyricIndex = lyricIndex;
    }

    /**
     * @param jsonObject             json数据
     * @param isServerJsonObjectData 是否为服务器端json格式。是的话，字符需要经过转换。
     */
    public MoodCharacterRecordEntity(JSONObject jsonObject, boolean isServerJsonObjectData) throws Exception {
        // A null object is rejected up front with IllegalArgumentException. A missing or
        // non-integer "c" or "i" makes getInt throw JSONException.
        if (jsonObject == null) {
            throw new IllegalArgumentException();
        }
        // When the flag is false, "c" is taken as already in app form and stored unchanged.
        this.character = isServerJsonObjectData ? MoodConfig.convertLyricCharacterRecordServerToApp(jsonObject.getInt("c")) : jsonObject.getInt("c");
        this.lyricIndex = jsonObject.getInt("i");
    }

    public JSONObject toJson() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("c", this.character);
        jsonObject.put("i", this.lyricIndex);
        return jsonObject;
    }

    /**
     * Pairs with the JSON constructor called with isServerJsonObjectData true. toJson pairs with
     * the constructor called with false.
     */
    public JSONObject toServerJson() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("c", MoodConfig.convertLyricCharacterRecordAppToServer(this.character));
        jsonObject.put("i", this.lyricIndex);
        return jsonObject;
    }
}
