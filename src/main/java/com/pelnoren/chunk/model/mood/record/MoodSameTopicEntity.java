/*
 * A topic id and title with a short-key JSON form: "i" for the id and "t" for the title. parse and
 * toJson report failure by returning null instead of throwing.
 */
package com.pelnoren.chunk.model.mood.record;

import org.json.JSONObject;

public final class MoodSameTopicEntity {

    /**
     * 话题id
     */
    public final String id;

    /**
     * 话题内容
     */
    public final String title;

    public MoodSameTopicEntity(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Returns null for a null object, or when either key is missing or cannot be read as a string.
     */
    public static MoodSameTopicEntity parse(JSONObject jsonObject) {
        MoodSameTopicEntity topic = null;
        if (jsonObject != null) {
            try {
                topic = new MoodSameTopicEntity(jsonObject.getString("i"), jsonObject.getString("t"));
            } catch (Exception e) {
            }
        }
        return topic;
    }

    /**
     * Returns null if building the object throws.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("i", id);
            jsonObject.put("t", title);
        } catch (Exception e) {
            jsonObject = null;
        }
        return jsonObject;
    }

}
