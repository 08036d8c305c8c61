/*
 * Immutable bundle of purchase-time data: a list of DressItemInfo that cannot be bought, an
 * EnablePurchaseInfo and a JSONObject of dress info. The fields are final, but the list and JSON
 * object are held by reference, so their contents can still change.
 */
package com.pelnoren.chunk.app.cosplay.info;

import com.pelnoren.chunk.model.cosplay.DressItemInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 购买时，用于保存穿戴信息的类
 */
public class DressSaveInfo {

    private final ArrayList<DressItemInfo> cannotBuyAssistList;
    private final EnablePurchaseInfo enablePurchaseInfo;
    private final JSONObject dressInfo;

    public DressSaveInfo(ArrayList<DressItemInfo> cannotBuyAssistList, EnablePurchaseInfo enablePurchaseInfo, JSONObject dressInfo) {
        this.cannotBuyAssistList = cannotBuyAssistList;
        this.enablePurchaseInfo = enablePurchaseInfo;
        this.dressInfo = dressInfo;
    }

    public ArrayList<DressItemInfo> getCannotBuyAssistList() {
        return cannotBuyAssistList;
    }

    public EnablePurchaseInfo getEnablePurchaseInfo() {
        return enablePurchaseInfo;
    }

    public JSONObject getDressInfo() {
        return dressInfo;
    }
}
