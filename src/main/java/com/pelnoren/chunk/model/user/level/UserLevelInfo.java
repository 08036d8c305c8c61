/*
 * Holds one user's level state parsed from a JSON object: the user, point totals toward the next
 * level, privilege text, figure URL and optional decoration, dress-effect and dress-up parts.
 * Every field is filled once in the constructor with org.json opt getters, so absent keys give 0
 * or empty text instead of errors; setDecoration is the only way to change a field afterwards.
 * DressEffect extends Dressup, so an effect object also carries the acquired flag.
 */
package com.pelnoren.chunk.model.user.level;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

public final class UserLevelInfo {
    private BaseUserEntity user;
    //最高升级等级
    private int maxLevel;
    //升到下一级需要积分
    private long nextLevelNeedIntegral;
    //距离升下一级已获取积分
    private long toNextLevelAcquiredIntegral;
    //特权
    private String privilegeInfo;
    //用户头像框
    private LevelDecorationInfo decoration;
    //坐骑特效
    private DressEffect dressEffect;
    //人物装扮
    private Dressup dressup;
    //等第坐标图
    private String figureUrl;

    public UserLevelInfo(JSONObject jsonObject) {
        // A null object leaves every field at its Java default: numbers 0 and all references,
        // including user, null.
        if (jsonObject == null) return;
        this.maxLevel = jsonObject.optInt("maxLevel");
        // Built even when the "user" key is absent, in which case BaseUserEntity receives null.
        this.user = new BaseUserEntity(jsonObject.optJSONObject("user"));
        this.nextLevelNeedIntegral = jsonObject.optLong("nextLevelNeedIntegral");
        this.toNextLevelAcquiredIntegral = jsonObject.optLong("toNextLevelAcquiredIntegral");
        this.privilegeInfo = jsonObject.optString("privilegeInfo");
        JSONObject decoration = jsonObject.optJSONObject("decoration");
        // The three nested parts stay null when their keys are missing or not objects, so callers
        // must null-check getDecoration, getDressEffect and getDressup.
        if (decoration != null) {
            this.decoration = new LevelDecorationInfo(decoration);
        }

        JSONObject dressEffect = jsonObject.optJSONObject("dressEffect");
        if (dressEffect != null) {
            this.dressEffect = new DressEffect(dressEffect);
        }
        JSONObject dressup = jsonObject.optJSONObject("dressup");
        if (dressup != null) {
            this.dressup = new Dressup(dressup);
        }
        this.figureUrl = jsonObject.optString("figureUrl");
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public long getNextLevelNeedIntegral() {
        return nextLevelNeedIntegral;
    }

    public long getToNextLevelAcquiredIntegral() {
        return toNextLevelAcquiredIntegral;
    }

    public String getPrivilegeInfo() {
        return privilegeInfo;
    }

    public LevelDecorationInfo getDecoration() {
        return decoration;
    }

    public void setDecoration(LevelDecorationInfo decoration) {
        this.decoration = decoration;
    }

    public String getFigureUrl() {
        return figureUrl;
    }

    public Dressup getDressup() {
        return dressup;
    }

    public DressEffect getDressEffect() {
        return dressEffect;
    }

    /**
     * Category 1 makes hasIn true, 2 makes hasOn true, and any other value, including a missing
     * key read as 0, makes both false.
     */
    public static class DressEffect extends Dressup {
        private final int effectId;//特效id
        private final int category;//特效类型（1：入场特效，2：坐骑）

        /**
         * The acquired flag is read first by the Dressup constructor from the same JSON object.
         */
        DressEffect(JSONObject effect) {
            super(effect);
            this.effectId = effect.optInt("effectId");
            this.category = effect.optInt("category");
        }

        public int getEffectId() {
            return effectId;
        }

        private int getCategory() {
            return category;
        }

        public boolean hasIn() {
            return getCategory() == 1;
        }

        public boolean hasOn() {
            return getCategory() == 2;
        }
    }


    public static class Dressup {
        /**
         * True only for the exact value 1; a missing key, 0 or 2 all give false.
         */
        private final boolean acquired;//是否已获得，1代表已获得

        /**
         * Expects a non-null object; UserLevelInfo only calls it after its own null check on the
         * nested object.
         */
        Dressup(JSONObject dressup) {
            this.acquired = dressup.optInt("acquired") == 1;
        }

        public boolean hasAcquired() {
            return acquired;
        }
    }

}
