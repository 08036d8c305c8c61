/*
 * Shop listing of a dress item with gold and VIP gold prices and a 0/1 new flag. In shop JSON the
 * item data sits under an item key, while the prices sit at the top level; initSelf passes the
 * nested object on to DressItemInfo. The JSON constructor chain runs this initSelf three times
 * with the same input.
 */
package com.pelnoren.chunk.model.cosplay;

import org.json.JSONObject;

public class DressShopItemInfo extends DressItemInfo {

    private int gold;
    private int vipGold;
    private int isNew;

    public DressShopItemInfo(int itemId, String name, int categoryId, String level, int fashion, String thumbnailUrl, int refItemId, String refName, int isNewAcquired, int number, String obtainWay, String link, int fragmentItemId, int numberOfCompound, long publishTime, int fragmentNumber, int gold, int vipGold) {
        // Shop items built this way are never marked as coming from a fragment list.
        super(itemId, name, categoryId, level, fashion, thumbnailUrl, refItemId, refName, isNewAcquired, number, obtainWay, link, fragmentItemId, numberOfCompound, publishTime, fragmentNumber, 0);
        this.gold = gold;
        this.vipGold = vipGold;
    }

    public DressShopItemInfo(JSONObject jsonObject) {
        super(jsonObject);
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // If item is absent, DressItemInfo.initSelf gets null and the item fields keep their
        // earlier values.
        super.initSelf(jsonObject.optJSONObject("item"));
        gold = jsonObject.optInt("gold");
        vipGold = jsonObject.optInt("vipGold");
        // Missing price or flag keys parse as 0.
        isNew = jsonObject.optInt("isNew");
    }

    public int getGold() {
        return gold;
    }

    public int getVipGold() {
        return vipGold;
    }

    public boolean isNew() {
        return isNew == 1;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew ? 1 : 0;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setVipGold(int vipGold) {
        this.vipGold = vipGold;
    }
}
