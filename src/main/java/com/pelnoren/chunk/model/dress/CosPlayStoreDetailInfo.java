/*
 * Holds one store category's detail parsed from JSON: a VIP discount string and a list of
 * DressShopItemInfo built from the "items" array, tied to a category id fixed at construction. The
 * constructor stores the id first and then calls initSelf, which can be called again later to
 * replace the discount and the items; orderType is never read from JSON and only changes through
 * its setter.
 */
package com.pelnoren.chunk.model.dress;

import com.pelnoren.chunk.model.cosplay.DressShopItemInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CosPlayStoreDetailInfo {


    private String vipDiscount;
    private ArrayList<DressShopItemInfo> items;
    private final int storeCategoryId;

    private int orderType;


    public CosPlayStoreDetailInfo(int storeCategoryId, JSONObject data) {
        this.storeCategoryId = storeCategoryId;
        initSelf(data);
    }


    public void initSelf(JSONObject data) {

        vipDiscount = data.optString("vipDiscount");
        JSONArray itemArray = data.optJSONArray("items");

        // A new list is made on every call, so a missing or empty "items" array leaves an empty
        // list rather than null, and calling initSelf again drops the earlier items.
        items = new ArrayList<>();
        if (null != itemArray && itemArray.length() > 0) {
            for (int i = 0; i < itemArray.length(); i++) {
                DressShopItemInfo dressShopItemInfo = new DressShopItemInfo(itemArray.optJSONObject(i));
                items.add(dressShopItemInfo);
            }
        }

    }


    /**
     * The object counts as valid when the category id is zero or more, so -1 fails.
     */
    public boolean assertSelfValid() {
        return storeCategoryId >= 0;
    }

    public int getCategoryId() {
        return storeCategoryId;
    }

    public String getVipDiscount() {
        return vipDiscount;
    }

    public ArrayList<DressShopItemInfo> getItems() {
        return items;
    }


    public int getStoreCategoryId() {
        return storeCategoryId;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

}
