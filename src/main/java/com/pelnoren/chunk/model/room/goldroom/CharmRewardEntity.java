/*
 * Holds a charm-value reward read from JSON: a numeric id, a type string and a multi-language
 * name.
 */
package com.pelnoren.chunk.model.room.goldroom;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONObject;

/**
 * 魅力值奖励
 */
@Deprecated
public final class CharmRewardEntity implements IEntity {

    private int id;

    private String type;

    private MultiLanguageString name;


    public CharmRewardEntity(JSONObject obj) {
        initSelf(obj);
    }

    @Override
    public void initSelf(JSONObject obj) {
        if (obj != null) {
            id = obj.optInt("id", -1);
            type = obj.optString("type");
            // The name is kept only when it has content, so an empty name leaves the field null
            // and fails assertSelfNonNull.
            final MultiLanguageString name = new MultiLanguageString(obj.optJSONObject("name"));
            if (name.hasContent()) {
                this.name = name;
            }
        } else {
            id = -1;
            type = null;
            name = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only with a non-negative id, a non-empty type and a named entry; a missing id
        // defaults to -1 and fails.
        return id >= 0 && type != null && type.length() > 0 && name != null && name.hasContent();
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public MultiLanguageString getName() {
        return name;
    }
}
