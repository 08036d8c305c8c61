/*
 * Reads the url and title returned after an upload succeeds. A missing key leaves that field null,
 * and the entity counts as valid only when both values are present.
 */
package com.pelnoren.chunk.model.mood.publish;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public final class MoodUploadSucceedResponseEntity implements IEntity {

    private String url;
    private String title;


    public MoodUploadSucceedResponseEntity(JSONObject jsonObject) {
        super();
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // A null object clears both fields rather than leaving earlier values in place.
        if (jsonObject != null) {
            url = jsonObject.optString("url", null);
            title = jsonObject.optString("title", null);
        } else {
            url = null;
            title = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return url != null && title != null;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
