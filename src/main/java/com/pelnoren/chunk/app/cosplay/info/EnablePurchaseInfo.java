/*
 * Immutable result of a purchase check: gold and VIP gold amounts, a map from string keys to lists
 * of integer ids, and a list of DressItemInfo. The collections are kept by reference as passed.
 */
package com.pelnoren.chunk.app.cosplay.info;

import com.pelnoren.chunk.model.cosplay.DressItemInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 可购买的物品列表
 */
public class EnablePurchaseInfo {

    private final int gold;
    private final int vipGold;
    private final HashMap<String, ArrayList<Integer>> itemIdMap;
    private final ArrayList<DressItemInfo> needByAssistList;

    public EnablePurchaseInfo(int gold, int vipGold, HashMap<String, ArrayList<Integer>> itemIdMap, ArrayList<DressItemInfo> needByAssistList) {
        this.gold = gold;
        this.vipGold = vipGold;
        this.itemIdMap = itemIdMap;
        this.needByAssistList = needByAssistList;
    }

    public int getGold() {
        return gold;
    }

    public int getVipGold() {
        return vipGold;
    }

    public HashMap<String, ArrayList<Integer>> getItemIdMap() {
        return itemIdMap;
    }

    /**
     * The wildcard return type lets callers read DressItemInfo elements but not add to the list
     * through this reference.
     */
    public ArrayList<? extends DressItemInfo> getNeedByAssistList() {
        return needByAssistList;
    }
}
