/*
 * Models one preassembled-effect category parsed from JSON, with a lazily created list of effects
 * and a load state, and notifies bound subscribers whenever either changes. Adding or removing
 * effects keeps the state in step: adding while the state is STATE_EMPTY moves it to
 * STATE_SUCCEED, and removing the last effect while it is STATE_SUCCEED moves it to STATE_EMPTY.
 * next() turns each notification type into the matching subscriber callback.
 */
package com.pelnoren.chunk.model.mood.record.video;

import com.pelnoren.chunk.app.tools.binding.Bindable;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 视频预组装特效分类实体
 */
public final class MoodVideoPreassemblingEffectCategoryEntity extends Bindable<MoodVideoPreassemblingEffectCategoryEntity.MoodVideoPreassemblingEffectCategoryEntitySubscriber> implements IEntity {

    /**
     * Values for state; a new instance starts at STATE_NONE because an int field defaults to 0.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_SUCCEED = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_EMPTY = 4;

    public @interface EffectListStatus {}

    /**
     * Notification types passed to notifyDataChanged and switched on in next().
     */
    public static final int TYPE_EFFECT_LIST_STATE_CHANGED = 1;
    public static final int TYPE_EFFECT_LIST_CHANGED = 2;

    private int categoryId;
    private String name;
    private List<MoodVideoPreassemblingEffectResourceEntity> effects;
    private int state;

    public MoodVideoPreassemblingEffectCategoryEntity(int categoryId, String name) {
        this.categoryId = categoryId;
        this.name = name;
    }

    public MoodVideoPreassemblingEffectCategoryEntity(JSONObject json) {
        initSelf(json);
    }

    /**
     * A null JSON resets the id to 0 and the name to null, which makes assertSelfNonNull() false;
     * a missing name key gives an empty string, which also fails it.
     */
    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            this.categoryId = json.optInt("classifyId");
            this.name = json.optString("name");
        } else {
            this.categoryId = 0;
            this.name = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return name != null && name.length() > 0;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    /**
     * 添加效果
     */
    public void appendEffect(MoodVideoPreassemblingEffectResourceEntity effect) {
        if (effects == null) {
            effects = new ArrayList<>();
        }
        effects.add(effect);
        // The list change is published before any state change, so subscribers see
        // onEffectListChanged first; e.g. appending to an empty category in STATE_EMPTY fires
        // list-changed, then state-changed with STATE_SUCCEED.
        notifyDataChanged(TYPE_EFFECT_LIST_CHANGED);
        // 判断是否需要改变状态
        if (state == STATE_EMPTY) {
            // 有效果了就改成加载成功
            setState(STATE_SUCCEED);
        }
    }

    /**
     * 添加效果到第一个
     */
    public void appendEffectToFirst(MoodVideoPreassemblingEffectResourceEntity effect) {
        if (effects == null) {
            effects = new ArrayList<>();
        }
        effects.add(0, effect);
        notifyDataChanged(TYPE_EFFECT_LIST_CHANGED);
        // 判断是否需要改变状态
        if (state == STATE_EMPTY) {
            // 有效果了就改成加载成功
            setState(STATE_SUCCEED);
        }
    }

    /**
     * 移除效果
     */
    public void removeEffect(MoodVideoPreassemblingEffectResourceEntity effect) {
        // Returns with no notification when there is no list or the effect was not in it;
        // List.remove matches by equals().
        if (effects == null || !effects.remove(effect)) {
            return;
        }
        notifyDataChanged(TYPE_EFFECT_LIST_CHANGED);
        // 判断是否需要改变状态
        if (effects.size() == 0) {
            // Only STATE_SUCCEED drops to STATE_EMPTY; a category emptied while loading or after a
            // failure keeps that state.
            if (state == STATE_SUCCEED) {
                // 没有效果，改成空状态
                setState(STATE_EMPTY);
            }
        }
    }

    public List<MoodVideoPreassemblingEffectResourceEntity> getEffects() {
        return effects;
    }

    /**
     * Replaces the list wholesale without touching state, so callers that set an empty or null
     * list must update the state themselves.
     */
    public void setEffects(List<MoodVideoPreassemblingEffectResourceEntity> effects) {
        this.effects = effects;
        notifyDataChanged(TYPE_EFFECT_LIST_CHANGED);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // Setting the same state again is ignored, so subscribers are notified only on a real
        // change.
        if (this.state != state) {
            this.state = state;
            notifyDataChanged(TYPE_EFFECT_LIST_STATE_CHANGED);
        }
    }

    @Override
    protected void checkBinder(int type, MoodVideoPreassemblingEffectCategoryEntitySubscriber subscriber) throws IllegalArgumentException {

    }

    @Override
    protected void next(int type, MoodVideoPreassemblingEffectCategoryEntitySubscriber subscriber, Object data) {
        // Types other than the two constants reach no callback; the list passed on is null if no
        // effect was ever added or set.
        if (type == TYPE_EFFECT_LIST_STATE_CHANGED) {
            // 特效列表状态改变
            subscriber.onEffectListStateChanged(this, state);
        } else if (type == TYPE_EFFECT_LIST_CHANGED) {
            // 特效列表改变
            subscriber.onEffectListChanged(this, effects);
        }
    }

    public interface MoodVideoPreassemblingEffectCategoryEntitySubscriber {

        /**
         * 特效列表状态改变，开始加载，加载成功，加载失败
         * @param state 参考@EffectListStatus
         */
        void onEffectListStateChanged(MoodVideoPreassemblingEffectCategoryEntity category, int state);

        void onEffectListChanged(MoodVideoPreassemblingEffectCategoryEntity category, List<MoodVideoPreassemblingEffectResourceEntity> effects);

    }

}
