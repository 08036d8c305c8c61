/*
 * Parses a list response into scripts and script categories, each built from its JSON array with
 * the shared convertor. Entries that fail their own assertSelfNonNull are dropped, so a list may
 * be shorter than its array or even empty. A list stays null only when its array is missing. The
 * response counts as valid when at least one of the two lists exists.
 */
package com.pelnoren.chunk.model.mood.record;

import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 随心唱-情景剧文案-剧本列表
 *
 */
public final class MoodScriptResponseEntity implements IEntity {
    private List<MoodScriptDetailEntity> scripts;
    private List<MoodScriptCategoryEntity> categories;
    private SimplifiedConvertUtils convertor;

    /**
     * 构造：直接传入接口包裹的第一层的Json
     */
    public MoodScriptResponseEntity(JSONObject data, SimplifiedConvertUtils convertor) {
        this.convertor = convertor;
        initSelf(data);
        // Cleared once parsing ends; each nested entity received it during initSelf.
        this.convertor = null;
    }

    @Override
    public void initSelf(JSONObject data) {
        if (null != data) {
            {
                JSONArray scenarios = data.optJSONArray("scenarios");
                if (scenarios != null) {
                    scripts = new ArrayList<>();
                    for (int i = 0, j = scenarios.length(); i < j; i++) {
                        // A non-object entry reaches the script constructor as null data, which
                        // leaves the id at -1, so the entry is filtered out.
                        MoodScriptDetailEntity scriptDetailEntity = new MoodScriptDetailEntity(scenarios.optJSONObject(i), convertor);
                        if (scriptDetailEntity.assertSelfNonNull()) {
                            scripts.add(scriptDetailEntity);
                        }
                    }
                } else {
                    scripts = null;
                }
            }

            {
                JSONArray recommend = data.optJSONArray("recommends");
                // Categories come from "recommends" when that array exists, and otherwise from
                // "scenarioClassifies".
                if (null == recommend) {
                    recommend = data.optJSONArray("scenarioClassifies");
                }
                if (recommend != null) {
                    categories = new ArrayList<>();
                    for (int i = 0, j = recommend.length(); i < j; i++) {
                        MoodScriptCategoryEntity recommendEntity = new MoodScriptCategoryEntity(recommend.optJSONObject(i), convertor);
                        if (recommendEntity.assertSelfNonNull()) {
                            categories.add(recommendEntity);
                        }
                    }
                } else {
                    categories = null;
                }
            }

        } else {
            scripts = null;
            categories = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return scripts != null ||
                categories != null;
    }

    public List<MoodScriptDetailEntity> getScripts() {
        return scripts;
    }

    public List<MoodScriptCategoryEntity> getCategories() {
        return categories;
    }
}
