/*
 * One gift line inside a send: gift id, icon URL, quantity and animation URL, read from JSON or
 * set by the package-level constructor. count is a separate display number set only through
 * setCount; it is never parsed or copied.
 */
package com.pelnoren.chunk.model.mood.gift;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 礼物信息
 */
public class GiftsInfo implements IEntity {
    private int giftId;//礼物id
    private String icon;//礼物图标
    private long num;//礼物数量
    private String effectUrl;//礼物动画

    private int count;//显示数字

    GiftsInfo(int gid, String url, long count, String anim) {
        this.giftId = gid;
        this.icon = url;
        this.num = count;
        this.effectUrl = anim;
    }


    public GiftsInfo(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        this.giftId = jsonObject.optInt("giftId");
        // Missing keys give 0 for the id and the quantity and an empty string for both URLs, so a
        // gift without an id fails assertSelfNonNull.
        this.num = jsonObject.optLong("num");
        this.icon = jsonObject.optString("icon");
        this.effectUrl = jsonObject.optString("effectUrl");
    }

    @Override
    public boolean assertSelfNonNull() {
        return giftId > 0;
    }


    public boolean isEffect() {
        // The empty string that a missing effectUrl key produces counts as no animation.
        return !TextUtils.isEmpty(effectUrl);
    }

    public int getGiftId() {
        return giftId;
    }

    public String getIcon() {
        return icon;
    }

    public long getNum() {
        return num;
    }

    public String getEffectUrl() {
        return effectUrl;
    }

    public int getCount() {
        return count;
    }

    public GiftsInfo setCount(int count) {
        this.count = count;
        return this;
    }

    public GiftsInfo setNum(long num) {
        this.num = num;
        return this;
    }

    public GiftsInfo copy() {
        // The copy starts with count 0, because the constructor does not take the display count.
        return new GiftsInfo(giftId, icon, num, effectUrl);
    }
}
