/*
 * Parses a compere background-sound response into an ordered list of effect categories and an
 * index of effects by effect id. initSelf first builds each category from effectClassifies, and
 * each category's callback files every effect into effectsIdMap. It then walks userEffects to flag
 * favorites, reusing a category's effect when one matches and otherwise building a standalone
 * effect from the entry. Flagged effects form a favorites category inserted ahead of all server
 * categories. The id index holds lists because one effect id can appear in several categories, and
 * every copy is flagged together.
 */
package com.pelnoren.chunk.model.room.compere;

import android.graphics.Color;
import android.util.SparseArray;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CompereBGSResponseEntity implements IEntity {

    private final RoomCompereBGSFileGenerator generator;
    private final int favoritesClassifyId;
    private final int favoritesNameRes;

    private int maxEffectCount;

    private int effectVersion;

    /**
     * 从这儿开始，收藏夹作为第一个元素
     */
    private List<CompereBGSCategoryEntity> effectCategories;

    /**
     * Maps an effect id to every effect object carrying it, across all categories and standalone
     * favorites; built in initSelf and handed to callers through getEffectsIdMap.
     */
    private SparseArray<List<CompereBGSEntity>> effectsIdMap;

    public CompereBGSResponseEntity(RoomCompereBGSFileGenerator generator, int favoritesClassifyId, int favoritesNameRes, JSONObject obj) {
        this.generator = generator;
        this.favoritesClassifyId = favoritesClassifyId;
        this.favoritesNameRes = favoritesNameRes;
        initSelf(obj);
    }

    @Override
    public void initSelf(JSONObject obj) {
        if (obj != null) {
            maxEffectCount = obj.optInt("maxEffectCount", 0);
            effectVersion = obj.optInt("effectVersion", 0);
            // Must exist before any category is built, because the callback passed to each
            // category writes into it.
            effectsIdMap = new SparseArray<>();
            effectCategories = new ArrayList<>();

            JSONArray userEffects = obj.optJSONArray("userEffects");
            JSONArray effectClassifies = obj.optJSONArray("effectClassifies");


            // Indexes kept categories by classifyId for the favorite lookup; SparseArray.append
            // falls back to put for a key not larger than the last, so a later category with a
            // repeated classifyId replaces the earlier one here while both stay in
            // effectCategories.
            SparseArray<CompereBGSCategoryEntity> categoriesByClassifyId = new SparseArray<>();
            if (effectClassifies != null) {
                for (int i = 0;i < effectClassifies.length();i += 1) {
                    //noinspection unchecked
                    CompereBGSCategoryEntity categoryEntity = new CompereBGSCategoryEntity(generator, effectClassifies.optJSONObject(i), effect -> {
                        List<CompereBGSEntity> entities = effectsIdMap.get(effect.getEffectId());
                        if (entities == null) {
                            entities = new ArrayList<>();
                            effectsIdMap.put(effect.getEffectId(), entities);
                        }
                        entities.add(effect);
                    });
                    // Categories that fail their own check are dropped from both the list and the
                    // index, so favorites pointing at them fall through to the standalone path.
                    if (categoryEntity.assertSelfNonNull()) {
                        effectCategories.add(categoryEntity);
                        categoriesByClassifyId.append(categoryEntity.getClassifyId(), categoryEntity);
                    }
                }
            }

            final int userEffectCount = userEffects == null ? 0 : userEffects.length();
            final ArrayList<CompereBGSEntity> effectsForFavorites = new ArrayList<>(userEffectCount);

            for (int i = 0;i < userEffectCount;i += 1) {
                JSONObject userEffect = userEffects.optJSONObject(i);
                if (userEffect == null) {
                    continue;
                }
                final int classifyId = userEffect.optInt("classifyId", -1);
                final int effectId = userEffect.optInt("effectId", -1);
                CompereBGSEntity targetEffect = null;

                // Only entries with positive classifyId and effectId are matched or built; others
                // skip straight to the shared-id pass below with whatever effectId was parsed.
                if (classifyId > 0 && effectId > 0) {
                    final CompereBGSCategoryEntity category = categoriesByClassifyId.get(classifyId);
                    if (category != null) {
                        final List<CompereBGSEntity> effects = category.getEffects();
                        final int effectCount = effects == null ? 0 : effects.size();
                        for (int j = 0;j < effectCount;j += 1) {
                            final CompereBGSEntity effect = effects.get(j);
                            if (effect == null) {
                                continue;
                            }
                            if (effect.getEffectId() == effectId) {
                                targetEffect = effect;
                                targetEffect.setAddedToFavorites(true);
                                effectsForFavorites.add(targetEffect);
                                break;
                            }
                        }
                    }

                    // No matching effect in a known category: the entry itself becomes an effect,
                    // its rgb string parsed by Color.parseColor with 0 used when parsing throws,
                    // and it is registered in effectsIdMap so the shared-id pass and callers can
                    // find it.
                    if (targetEffect == null) {
                        int rgb;
                        try {
                            rgb = Color.parseColor(userEffect.optString("rgb", "#00000000"));
                        } catch (Exception e) {
                            rgb = 0;
                        }
                        targetEffect = new CompereBGSEntity(generator, classifyId, rgb, userEffect);
                        if (targetEffect.assertSelfNonNull()) {
                            targetEffect.setAddedToFavorites(true);
                            effectsForFavorites.add(targetEffect);
                            List<CompereBGSEntity> entities = effectsIdMap.get(targetEffect.getEffectId());
                            if (entities == null) {
                                entities = new ArrayList<>();
                                effectsIdMap.put(targetEffect.getEffectId(), entities);
                            }
                            entities.add(targetEffect);
                        }
                    }
                }

                // Flags every other copy of the same effect id; for example, if effect 7 sits in
                // categories 3 and 5 and a favorite names category 3, the copy in 3 is flagged and
                // listed above and the copy in 5 is flagged here, though only the first joins the
                // favorites list.
                final List<CompereBGSEntity> entitiesWithSameId = effectsIdMap.get(effectId);
                if (entitiesWithSameId != null) {
                    for (final CompereBGSEntity e : entitiesWithSameId) {
                        if (e != targetEffect) {
                            e.setAddedToFavorites(true);
                        }
                    }
                }
            }

            effectCategories.add(0, new CompereBGSCategoryEntity(generator, favoritesClassifyId, favoritesNameRes, effectsForFavorites));

        } else {
            maxEffectCount = 0;
            effectCategories = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return maxEffectCount > 0 && effectVersion > 0 && effectCategories != null;
    }

    public List<CompereBGSCategoryEntity> getEffectCategories() {
        return effectCategories;
    }

    public int getMaxEffectCount() {
        return maxEffectCount;
    }

    public SparseArray<List<CompereBGSEntity>> getEffectsIdMap() {
        return effectsIdMap;
    }

}
