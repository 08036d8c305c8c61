/*
 * Summarizes the user's own dress state from one JSON object: the current DressInfo, the gold
 * count, several flags for compoundable items, free boxes, new acquisitions and new fragments, and
 * a fashion value. The flags are stored as ints and exposed as booleans, and a few setters let
 * callers change them after parsing.
 */
package com.pelnoren.chunk.model.dress;

import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class DressMineInfo implements IEntity {

    private DressInfo dressInfo;
    private JSONObject dressInfoJson;
    private int goldNum;
    private int purchasedAllGold;
    /**
     * 是否有可合成的
     */
    private int compoundable;
    /**
     * 是否有免费赠送礼盒。
     */
    private int hasFreeBox;
    /**
     * 是否有新的已获得。
     */
    private int hasNewAcquired;
    private int hasNewFragment;
    private int fashionValue;



    public DressMineInfo(JSONObject data) {
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        if (data != null) {
            // The raw "dressInfo" JSON is kept even when the parsed DressInfo fails its check, so
            // callers can still read it through getDressInfoJson.
            dressInfoJson = data.optJSONObject("dressInfo");
            DressInfo dressInfo = new DressInfo(dressInfoJson);
            // Assigned only when the parsed object passes its own check; otherwise the field keeps
            // its earlier value, which is null on a first parse.
            if (dressInfo.assertSelfNonNull()) {
                this.dressInfo = dressInfo;
            }
            goldNum = data.optInt("goldNum");
            purchasedAllGold = data.optInt("purchasedAllGold");
            compoundable = data.optInt("compoundable");
            hasFreeBox = data.optInt("hasFreeBox");
            hasNewAcquired = data.optInt("hasNewAcquired");
            hasNewFragment = data.optInt("hasNewFragment");
            fashionValue = data.optInt("fashionValue");
        }
    }

    public DressInfo getDressInfo() {
        return dressInfo;
    }

    public void setDressInfo(DressInfo dressInfo) {
        this.dressInfo = dressInfo;
    }

    public JSONObject getDressInfoJson() {
        return dressInfoJson;
    }

    public int getGoldNum() {
        return goldNum;
    }

    /**
     * Returns true when the stored value is 0, which includes a missing key, and false for any
     * other value; this is the reverse of the other flags, where 1 means true.
     */
    public boolean purchasedAllGold() {
        return purchasedAllGold == 0;
    }

    public boolean compoundable() {
        return compoundable == 1;
    }

    public void setCompoundable(boolean compoundable) {
        this.compoundable = compoundable ? 1 : 0;
    }

    public void setHasNewGot(boolean hasNewGot) {
        this.hasNewAcquired = hasNewGot ? 1 : 0;

    }

    public boolean hasNewGot() {
        return hasNewAcquired == 1;
    }

    public boolean hasNewFragment() {
        return hasNewFragment == 1;
    }

    public int getFashionValue() {
        return fashionValue;
    }

    public boolean hasFreeBox() {
        return hasFreeBox == 1;
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }
}
