/*
 * One block of lesson content parsed from a JSON object: a kind, its content string, an alignment
 * and a raw attrs string kept unparsed. attrs is parsed only on demand by getAttrsToJSONArray, and
 * getAttrsToJSONObject reads the first element of that array.
 */
package com.pelnoren.chunk.controller.activity.vocal.model;

import com.pelnoren.chunk.app.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursesContentModel {
    private ContentItemType type;
    private String content;
    private ContentAlignType align;//对齐方式
    private String attrs;

    /**
     * Builds a block with only a kind; content, align and attrs stay null.
     */
    public CoursesContentModel(ContentItemType type) {
        this.type = type;
    }

    public CoursesContentModel(JSONObject jsonObject) {
        // A missing or unknown type falls back to Null, as in setType(String); a missing or
        // unknown align falls back to left, since the views switch on it.
        this.type = ContentItemType.look(jsonObject.optString("type"));
        this.content = jsonObject.optString("content");
        try {
            this.align = ContentAlignType.valueOf(jsonObject.optString("align"));
        } catch (IllegalArgumentException e) {
            this.align = ContentAlignType.left;
        }
        this.attrs = jsonObject.optString("attrs");
    }

    public ContentItemType getType() {
        return type;
    }

    public void setType(ContentItemType type) {
        this.type = type;
    }

    public void setType(String type) {
        this.type = ContentItemType.look(type);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ContentAlignType getAlign() {
        return align;
    }

    public void setAlign(ContentAlignType align) {
        this.align = align;
    }

    /**
     * Parses attrs anew on every call. Text that is not a JSON array, such as the empty string
     * optString gives for a missing key, is logged and yields an empty array.
     */
    public JSONArray getAttrsToJSONArray(){
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(attrs);
        } catch (JSONException e) {
            LogUtil.e(e);
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    /**
     * Returns null when the array is empty or its first element is not an object.
     */
    public JSONObject getAttrsToJSONObject(){
        JSONArray jsonArray = getAttrsToJSONArray();
        return jsonArray.optJSONObject(0);
    }
}
