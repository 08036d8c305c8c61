/*
 * A recording-script category: id, name, image and intro read from JSON, plus its list of script
 * details. initSelf parses the category fields and turns each entry of "scenarios" into a
 * MoodScriptDetailEntity, keeping only the entries whose assertSelfNonNull passes. The converter
 * given to the JSON constructor is passed to each detail. The list can later be replaced with
 * refreshScripts, extended with appendItems or prepended with appendItem2Top, and hasRefreshData
 * records that it was replaced.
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
public final class MoodScriptCategoryEntity implements IEntity {
    private int classifyId;
    private String name;
    private String image;
    private String intro;
    private List<MoodScriptDetailEntity> scripts;

    /**
     * Set only while the JSON constructor runs initSelf, then cleared. A later direct call to
     * initSelf therefore passes null to each detail.
     */
    private SimplifiedConvertUtils mConvertor;
    /**
     * Once set by refreshScripts or setHasRefreshData, nothing in this class clears it.
     */
    private boolean hasRefreshData;

    public MoodScriptCategoryEntity() {

    }

    public MoodScriptCategoryEntity(JSONObject jsonObject, SimplifiedConvertUtils toTraditional) {
        mConvertor = toTraditional;
        initSelf(jsonObject);
        mConvertor = null;
    }

    /**
     * classifyId is set to 0 whatever id is passed. The entity therefore passes assertSelfNonNull
     * as long as title, imageUri and desc are non-null. scripts starts as an empty list, not null.
     */
    public MoodScriptCategoryEntity(int id, String title, String imageUri, String desc) {
        this.classifyId = 0;
        this.name = title;
        this.image = imageUri;
        this.intro = desc;
        this.scripts = new ArrayList<>(0);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // A missing id becomes -1, which makes assertSelfNonNull fail.
            classifyId = jsonObject.optInt("classifyId", -1);
            name = jsonObject.optString("name", null);
            image = jsonObject.optString("image", null);
            intro = jsonObject.optString("intro", null);
            JSONArray scenarios = jsonObject.optJSONArray("scenarios");
            // If the array is missing or empty, scripts keeps its previous value, which is null on
            // a freshly built entity.
            if (scenarios != null && scenarios.length() > 0) {
                scripts = new ArrayList<>(scenarios.length());
                MoodScriptDetailEntity entity;
                for (int i = 0, count = scenarios.length(); i < count; i++) {
                    entity = new MoodScriptDetailEntity(scenarios.optJSONObject(i), mConvertor);
                    if (entity.assertSelfNonNull()) {
                        scripts.add(entity);
                    }
                }
            }
        } else {
            // A null object clears the four header fields but leaves scripts untouched.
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

    public List<MoodScriptDetailEntity> getScripts() {
        return scripts;
    }

    /**
     * Stores the caller's list itself, not a copy, so later appends also change that list.
     */
    public void refreshScripts(List<MoodScriptDetailEntity> newScripts) {
        scripts = newScripts;
        hasRefreshData = true;
    }

    /**
     * Null or empty input changes nothing. If there is no list yet, a copy of the input becomes
     * the list; otherwise the items are added at the end with no duplicate check.
     */
    public void appendItems(List<MoodScriptDetailEntity> moreEntities) {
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
     * Inserts at index 0 and shifts the existing scripts down by one, creating the list first if
     * there is none. A null entity is ignored.
     */
    public void appendItem2Top(MoodScriptDetailEntity changeEntity) {
        if (changeEntity == null) {
            return;
        }
        if (scripts == null) {
            scripts = new ArrayList<>();
        }
        scripts.add(0, changeEntity);
    }

    public void setHasRefreshData(){
        hasRefreshData = true;
    }

    public boolean hasRefreshData() {
        return hasRefreshData;
    }

}
