/*
 * Holds one character switch as an immutable pair: a character code and a time in milliseconds. It
 * converts to and from a JSON object that uses the short keys "c" and "t". Both fields are final,
 * so recording a different switch means building a new instance.
 */
package com.pelnoren.chunk.model.mood.record.chorus;

import org.json.JSONObject;

/**
 * 角色转换
 */
public final class ChorusMoodCharacterSwitchRecordEntity {

    private static final String KEY_CHARACTER = "c";
    private static final String KEY_TIMESTAMP = "t";

    /**
     * refer to {@link ChorusCharacterModule}
     */
    public final int character;

    /**
     * the timestamp to switch
     */
    public final int timeMilliseconds;

    public ChorusMoodCharacterSwitchRecordEntity(int character,
                                                 int timeMilliseconds) {
        this.character = character;
        this.timeMilliseconds = timeMilliseconds;
    }

    /**
     * Throws up front when the object is null. getInt also throws when a key is missing or its
     * value is not numeric, so a half-filled record is never built.
     */
    public ChorusMoodCharacterSwitchRecordEntity(JSONObject obj) throws Exception {
        if (obj == null) {
            throw new IllegalArgumentException();
        }
        this.character = obj.getInt(KEY_CHARACTER);
        this.timeMilliseconds = obj.getInt(KEY_TIMESTAMP);
    }

    public JSONObject toJson() throws Exception {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CHARACTER, character);
        obj.put(KEY_TIMESTAMP, timeMilliseconds);
        return obj;
    }

}
