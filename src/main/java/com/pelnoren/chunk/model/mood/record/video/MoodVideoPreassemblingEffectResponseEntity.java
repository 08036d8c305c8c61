/*
 * Parses the preassembled-effect response into three lists: all effects (magics), categories, and
 * the effects the user has collected, plus an id-to-effect SparseArray built alongside magics. The
 * constructor keeps the file generator and the same-style inputs in fields only while initSelf
 * runs and clears them afterwards, so a later direct call to initSelf parses without them.
 * Collected ids are resolved through magicsMap, so the magics pass has to run first.
 */
package com.pelnoren.chunk.model.mood.record.video;

import android.util.SparseArray;

import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频预组装特效响应实体
 */
public final class MoodVideoPreassemblingEffectResponseEntity implements IEntity {

    // 只在数据初始化时使用的参数
    private MoodResourcesFileGenerator mMoodResourcesFileGenerator;
    /**
     * Id of an effect to move to the head of magics and collectedMagics even when no instance is
     * passed.
     */
    private int mSameStylePreassemblingEffectId;
    private MoodVideoPreassemblingEffectResourceEntity mSameStylePreassemblingEffect;

    private List<MoodVideoPreassemblingEffectResourceEntity> magics;
    private List<MoodVideoPreassemblingEffectCategoryEntity> categories;
    private List<MoodVideoPreassemblingEffectResourceEntity> collectedMagics;

    /**
     * Final and cleared at the start of each initSelf; with append, a repeated id replaces the
     * earlier map entry while magics keeps both.
     */
    private final SparseArray<MoodVideoPreassemblingEffectResourceEntity> magicsMap = new SparseArray<>();

    public MoodVideoPreassemblingEffectResponseEntity(JSONObject json, MoodResourcesFileGenerator moodResourcesFileGenerator,
                                                      int sameStylePreassemblingEffectId, MoodVideoPreassemblingEffectResourceEntity sameStylePreassemblingEffect) {
        this.mMoodResourcesFileGenerator = moodResourcesFileGenerator;
        this.mSameStylePreassemblingEffectId = sameStylePreassemblingEffectId;
        this.mSameStylePreassemblingEffect = sameStylePreassemblingEffect;
        initSelf(json);
        this.mMoodResourcesFileGenerator = null;
        this.mSameStylePreassemblingEffectId = 0;
        this.mSameStylePreassemblingEffect = null;
    }

    @Override
    public void initSelf(JSONObject json) {
        magicsMap.clear();
        if (json != null) {
            // 素材列表
            JSONArray jsonArray = json.optJSONArray("magics");
            // An absent or empty magics array yields null magics, and the same-style effect is
            // then not added either, so assertSelfNonNull() is false.
            if (jsonArray != null && jsonArray.length() > 0) {
                magics = new ArrayList<>(jsonArray.length());
                boolean isShowedSameEffectResource = false;
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject resourceJson = jsonArray.optJSONObject(index);
                    if (resourceJson == null) {
                        continue;
                    }
                    MoodVideoPreassemblingEffectResourceEntity resource = new MoodVideoPreassemblingEffectResourceEntity(resourceJson, mMoodResourcesFileGenerator);
                    if (resource.assertSelfNonNull()) {
                        // The passed same-style instance takes the place of the parsed one, so the
                        // list holds the caller's object rather than a fresh one.
                        if (mSameStylePreassemblingEffect != null && resource.getId() == mSameStylePreassemblingEffect.getId()) {
                            // 列表中的同款特效，使用传入的同款特效实例替换
                            resource = mSameStylePreassemblingEffect;
                            isShowedSameEffectResource = true;
                        }
                        // Example: ids 5, 7, 9 with same-style id 7 give [7, 5, 9]; with no
                        // same-style instance but mSameStylePreassemblingEffectId 9 they give [9,
                        // 5, 7]. When the two match different entries, whichever comes later in
                        // the array ends up first.
                        if ((mSameStylePreassemblingEffect != null && resource.getId() == mSameStylePreassemblingEffect.getId())
                                || resource.getId() == mSameStylePreassemblingEffectId) {
                            // 同款特效或指定的特效，放在头
                            magics.add(0, resource);
                        } else {
                            magics.add(resource);
                        }
                        magicsMap.append(resource.getId(), resource);
                    }
                }
                // If the same-style effect was absent from the response it is still inserted at
                // the head, e.g. same-style id 12 with ids 5, 7, 9 gives [12, 5, 7, 9].
                if (!isShowedSameEffectResource && mSameStylePreassemblingEffect != null) {
                    // 列表中没有包含同款特效，手动添加到头
                    magics.add(0, mSameStylePreassemblingEffect);
                    magicsMap.append(mSameStylePreassemblingEffect.getId(), mSameStylePreassemblingEffect);
                }
            } else {
                magics = null;
            }

            // 分类列表
            jsonArray = json.optJSONArray("classifies");
            if (jsonArray != null && jsonArray.length() > 0) {
                categories = new ArrayList<>(jsonArray.length());
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject categoryJson = jsonArray.optJSONObject(index);
                    if (categoryJson == null) {
                        continue;
                    }
                    MoodVideoPreassemblingEffectCategoryEntity category = new MoodVideoPreassemblingEffectCategoryEntity(categoryJson);
                    // Categories without a name are dropped; parsed categories carry no effects
                    // yet.
                    if (category.assertSelfNonNull()) {
                        categories.add(category);
                    }
                }
            } else {
                categories = null;
            }

            // 已收藏的素材ID列表
            jsonArray = json.optJSONArray("collectMagicsId");
            if (jsonArray != null && jsonArray.length() > 0) {
                collectedMagics = new ArrayList<>(jsonArray.length());
                for (int index = 0; index < jsonArray.length(); index++) {
                    // Entries that are missing or not numeric read as -1 and, like 0 or other
                    // non-positive ids, are skipped.
                    int id = jsonArray.optInt(index, -1);
                    if (id > 0) {
                        // Ids with no matching effect in magics are skipped, so collectedMagics
                        // can be shorter than the array and may end up empty but not null.
                        final MoodVideoPreassemblingEffectResourceEntity entity = magicsMap.get(id, null);
                        if (entity != null) {
                            // Uses the same head rule as magics, so the same-style or given effect
                            // is listed first among the collected ones.
                            if ((mSameStylePreassemblingEffect != null && entity.getId() == mSameStylePreassemblingEffect.getId())
                                    || entity.getId() == mSameStylePreassemblingEffectId) {
                                // 同款特效或指定的特效，放在头
                                collectedMagics.add(0, entity);
                            } else {
                                collectedMagics.add(entity);
                            }
                        }
                    }
                }
            } else {
                collectedMagics = null;
            }
        } else {
            magics = null;
            categories = null;
            collectedMagics = null;
        }
    }

    /**
     * True only when at least one effect was parsed or injected; categories and collected effects
     * do not count.
     */
    @Override
    public boolean assertSelfNonNull() {
        // 判断目前是否有素材
        return magics != null && magics.size() > 0;
    }

    public List<MoodVideoPreassemblingEffectCategoryEntity> getCategories() {
        return categories;
    }

    public List<MoodVideoPreassemblingEffectResourceEntity> getCollectedMagics() {
        return collectedMagics;
    }

    public List<MoodVideoPreassemblingEffectResourceEntity> getMagics() {
        return magics;
    }

    /**
     * Returns the live map, so changes made by callers are seen by this entity.
     */
    public SparseArray<MoodVideoPreassemblingEffectResourceEntity> getMagicsMap() {
        return magicsMap;
    }
}
