/*
 * Collects DressSuits entries parsed from a JSON "categories" array, together with a VIP discount
 * string that the caller passes in. The list is created once and is final; initSelf and updateInfo
 * only append to it, so repeated calls add up entries instead of replacing them.
 */
package com.pelnoren.chunk.model.dress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CosPlayStoreSuitsInfo {

    private String vipDiscount;
    private final List<DressSuits> list;



    public CosPlayStoreSuitsInfo(String vipDiscount, JSONObject data) {
        this.vipDiscount = vipDiscount;
        this.list = new ArrayList<>();
        initSelf(data);
    }

    public void initSelf(JSONObject data) {
        JSONArray categoriesArray = data.optJSONArray("categories");
        if (null != categoriesArray) {
            for (int i = 0; i < categoriesArray.length(); i++) {
                DressSuits dressSuits = new DressSuits(categoriesArray.optJSONObject(i));
                list.add(dressSuits);
            }
        }
    }

    public List<DressSuits> getList() {
        return list;
    }

    public String getVipDiscount() {
        return vipDiscount;
    }

    /**
     * Takes the other object's discount but appends its suits after the existing ones, so entries
     * already present are kept and duplicates are not filtered.
     */
    public void updateInfo(CosPlayStoreSuitsInfo other) {
        this.vipDiscount = other.getVipDiscount();
        this.list.addAll(other.getList());
    }
}
