/*
 * A recording-script category whose details are MoodScriptDetailEntityV2 items, parsed from JSON
 * together with its id, name, image and intro. initSelf reads the header fields, then builds one
 * detail per "scenarios" entry, passing along the converter and keeping only the details that pass
 * assertSelfNonNull. After parsing, the list is replaced with refreshScripts, extended at the end
 * with appendItems, or given a new first item with appendItem2Top. hasRefreshData stays true once
 * either refreshScripts or setHasRefreshData has been called.
 */
package com.pelnoren.chunk.model.mood.record;

import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 录制剧本分类实体
 */
public final class MoodScriptCategoryEntityV2 implements IEntity {
    private int classifyId;
    private String name;
    private String image;
    private String intro;
    private List<MoodScriptDetailEntityV2> scripts;

    private boolean hasRefreshData;//获取新的数据
    /**
     * Non-null only during the JSON constructor's call to initSelf, then reset to null. Any later
     * direct initSelf call hands null to each detail.
     */
    private SimplifiedConvertUtils mConvertor;

    public MoodScriptCategoryEntityV2() {

    }

    public MoodScriptCategoryEntityV2(JSONObject jsonObject, SimplifiedConvertUtils toTraditional) {
        mConvertor = toTraditional;
        initSelf(jsonObject);
        mConvertor = null;
    }

    /**
     * Ignores the id argument and stores 0, so assertSelfNonNull holds whenever the three strings
     * are non-null. Starts with an empty, non-null script list.
     */
    public MoodScriptCategoryEntityV2(int id, String title, String imageUri, String desc) {
        this.classifyId = 0;
        this.name = title;
        this.image = imageUri;
        this.intro = desc;
        this.scripts = new ArrayList<>(0);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // The fallback -1 means a missing id fails assertSelfNonNull, which requires an id of
            // at least 0.
            classifyId = jsonObject.optInt("classifyId", -1);
            name = jsonObject.optString("name", null);
            image = jsonObject.optString("image", null);
            intro = jsonObject.optString("intro", null);
            JSONArray scenarios = jsonObject.optJSONArray("scenarios");
            // A missing or empty "scenarios" array leaves scripts unchanged, which is null for an
            // entity created by the JSON constructor.
            if (scenarios != null && scenarios.length() > 0) {
                scripts = new ArrayList<>(scenarios.length());
                MoodScriptDetailEntityV2 entity;
                for (int i = 0, count = scenarios.length(); i < count; i++) {
                    entity = new MoodScriptDetailEntityV2(scenarios.optJSONObject(i), mConvertor);
                    if (entity.assertSelfNonNull()) {
                        scripts.add(entity);
                    }
                }
            }
        } else {
            // With a null object, the header fields are reset to -1 and null while any existing
            // scripts list stays.
            classifyId = -1;
            name = null;
            image = null;
            intro = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return classifyId >= 0
                && name != null
                && image != null
                && intro != null;
    }

    public int getId() {
        return classifyId;
    }

    public String getImageUri() {
        return image;
    }

    public String getTitle() {
        return name;
    }

    public String getDesc() {
        return intro;
    }

    public List<MoodScriptDetailEntityV2> getScripts() {
        return scripts;
    }

    public void setHasRefreshData() {
        hasRefreshData = true;
    }

    /**
     * Keeps a reference to the given list, not a copy, so appendItems and appendItem2Top then
     * modify the caller's list.
     */
    public void refreshScripts(List<MoodScriptDetailEntityV2> newScripts) {
        scripts = newScripts;
        hasRefreshData = true;
    }

    /**
     * Does nothing for null or empty input. It copies the input into a new list when scripts is
     * null, and otherwise appends to the end without removing duplicates.
     */
    public void appendItems(List<MoodScriptDetailEntityV2> moreEntities) {
        if (moreEntities == null || moreEntities.size() == 0) {
            return;
        }
        if (scripts == null) {
            scripts = new ArrayList<>(moreEntities);
        } else {
            scripts.addAll(moreEntities);
        }
    }

    /**
     * A null entity is ignored. Otherwise the entity becomes the first item, after creating the
     * list if needed.
     */
    public void appendItem2Top(MoodScriptDetailEntityV2 changeEntity) {
        if (changeEntity == null) {
            return;
        }
        if (scripts == null) {
            scripts = new ArrayList<>();
        }
        scripts.add(0, changeEntity);
    }

    public boolean hasRefreshData() {
        return hasRefreshData;
    }

}
