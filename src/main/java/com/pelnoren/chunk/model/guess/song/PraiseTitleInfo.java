/*
 * Reads a praise title's two ids and its multi-language title from JSON. Only a positive title id
 * is needed for the entity to be valid.
 */
package com.pelnoren.chunk.model.guess.song;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONObject;

public class PraiseTitleInfo implements IEntity {


    private int praiseTitleId;
    private int praiseTemplateId;
    private MultiLanguageString title;
    public PraiseTitleInfo(JSONObject json) {

        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {

        // jsonObject must be non-null, because the opt methods are called on it directly. The
        // title is created even when the "title" key is missing.
        praiseTitleId = jsonObject.optInt("praiseTitleId");
        praiseTemplateId = jsonObject.optInt("praiseTemplateId");
        title = new MultiLanguageString(jsonObject.optJSONObject("title"));
    }

    @Override
    public boolean assertSelfNonNull() {

        return praiseTitleId >0;
    }

    public int getPraiseTitleId() {
        return praiseTitleId;
    }

    public int getPraiseTemplateId() {
        return praiseTemplateId;
    }

    public MultiLanguageString getTitle() {
        return title;
    }
}
