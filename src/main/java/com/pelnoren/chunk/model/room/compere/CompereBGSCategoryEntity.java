/*
 * Groups host background-sound effects under one category, built either from server JSON or as a
 * locally made favorites category. Parsing reads the id, colour and multi-language name. It then
 * builds a CompereBGSEntity for each effect element, passing the shared generator, the category id
 * and the colour. Only effects that pass their own check are kept, and each kept one is reported
 * to a parse callback that is held only during construction. As a Bindable, the category announces
 * edit-state changes with TYPE_EDIT_STATE, which next forwards to onEditStatusChanged.
 */
package com.pelnoren.chunk.model.room.compere;

import android.graphics.Color;

import com.pelnoren.chunk.app.tools.binding.Bindable;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主持背景词类别, 并非每一个类型都能应用到歌声效果中, 只可使用{@link CompereBGSEntity#assertSelfNonNull()}进行判断
 */
public final class CompereBGSCategoryEntity extends Bindable<CompereBGSCategoryEntity.CompereBGSCategoryBinder> implements IEntity {

    /**
     * Event code passed to notifyDataChanged and matched in next when the editing flag changes.
     */
    public static final int TYPE_EDIT_STATE = 1;

    /**
     * 主持背景文件生成器
     */
    private final RoomCompereBGSFileGenerator generator;

    /**
     * 分类ID
     */
    private int classifyId;

    /**
     * 颜色
     */
    private int color;

    /**
     * 多语言名称
     */
    private MultiLanguageString name;

    /**
     * 该分类下的所有特效
     */
    private List<CompereBGSEntity> effects;

    /**
     * Set only while the three-argument constructor runs and cleared after parsing, so later
     * initSelf calls report nothing.
     */
    private CompereBGSParseCallback mDataParseCallback;

    private boolean isEditing;

    /**
     * Lets assertSelfNonNull accept a category with no name, since favorites use a string resource
     * instead.
     */
    public final boolean isFavoritesCategory;

    private int favoritesNameStringResId;

    /**
     * Skips JSON entirely: name stays null, the label comes from favoritesNameStringResId, color
     * stays 0, and the given effects list is held by reference.
     */
    public CompereBGSCategoryEntity(RoomCompereBGSFileGenerator generator, int classifyId, int favoritesNameStringResId, List<CompereBGSEntity> effects) {
        this.generator = generator;
        this.isFavoritesCategory = true;
        this.classifyId = classifyId;
        this.favoritesNameStringResId = favoritesNameStringResId;
        this.effects = effects;
    }

    public CompereBGSCategoryEntity(RoomCompereBGSFileGenerator generator, JSONObject jsonObject) {
        this(generator, jsonObject, null);
    }

    public CompereBGSCategoryEntity(RoomCompereBGSFileGenerator generator, JSONObject jsonObject, CompereBGSParseCallback parseCallback) {
        this.generator = generator;
        // The callback must be stored before initSelf because parsing calls it for each kept
        // effect.
        this.mDataParseCallback = parseCallback;
        this.isFavoritesCategory = false;
        initSelf(jsonObject);
        this.mDataParseCallback = null;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {

        if (jsonObject != null) {
            classifyId = jsonObject.optInt("classifyId", -1);
            try {
                // A missing rgb key falls back to fully transparent.
                color = Color.parseColor(jsonObject.optString("rgb", "#00000000"));
            } catch (NumberFormatException e) {
                color = Color.TRANSPARENT;
            }
            name = new MultiLanguageString(jsonObject.optJSONObject("names"));
            JSONArray effectsArray = jsonObject.optJSONArray("effects");

            if (effectsArray != null) {
                int size = effectsArray.length();
                // Capacity matches the array, but rejected effects are dropped, so the list may be
                // shorter or empty; an empty list still passes assertSelfNonNull.
                effects = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    JSONObject json = effectsArray.optJSONObject(i);
                    // Each effect takes this category's id and colour, so both must be parsed
                    // before this loop; a null element yields an entity that fails
                    // assertSelfNonNull and is skipped.
                    CompereBGSEntity mCompereEffect = new CompereBGSEntity(generator, classifyId, color, json);
                    if (mCompereEffect.assertSelfNonNull()) {
                        effects.add(mCompereEffect);
                        if (mDataParseCallback != null) {
                            mDataParseCallback.onCompereBGSParsed(mCompereEffect);
                        }
                    }
                }
            }

        } else {
            classifyId = -1;
            name = null;
            effects = null;
        }

    }

    @Override
    public boolean assertSelfNonNull() {
        // Needs a non-negative id and a non-null effects list, and a JSON category also needs a
        // name with content. For example, a missing classifyId becomes -1 and always fails.
        if (classifyId >= 0 && effects != null && ((name != null && name.hasContent()) || isFavoritesCategory)) {
            return true;
        } else {
            return false;
        }
    }

    public int getClassifyId() {
        return classifyId;
    }

    public int getColor() {
        return color;
    }

    public List<CompereBGSEntity> getEffects() {
        return effects;
    }

    public MultiLanguageString getName() {
        return name;
    }

    public int getFavoritesNameStringResId () {
         return favoritesNameStringResId;
    }

    public void setEditing(boolean editing) {
        // Notifies only on a real change, so repeated calls with the same value stay silent.
        if (isEditing != editing) {
            isEditing = editing;
            notifyDataChanged(TYPE_EDIT_STATE);
        }

    }

    public boolean isEditing() {
        return isEditing;
    }


    @Override
    protected void next(int earlyData, CompereBGSCategoryBinder tuneCompereBinder, Object param) {
        // Other event codes are ignored.
        if (earlyData == TYPE_EDIT_STATE) {
            tuneCompereBinder.onEditStatusChanged(this, isEditing);
        }
    }

    /**
     * Empty, so any binder is accepted for every event.
     */
    @Override
    protected void checkBinder(int earlyData, CompereBGSCategoryBinder binder) throws IllegalArgumentException {

    }

    public interface CompereBGSCategoryBinder {
        public void onEditStatusChanged(CompereBGSCategoryEntity model, boolean isEditing);
    }

    public interface CompereBGSParseCallback {
        public void onCompereBGSParsed(CompereBGSEntity model);
    }


}
