/*
 * Maps product-type strings to enum constants, each pairing its string with a subtitle string
 * resource id, and look turns a string back into its constant.
 */
package com.pelnoren.chunk.controller.activity.gold;

import android.text.TextUtils;

import com.pelnoren.party.R;

public enum ProductType {
    all(R.string.dress_all, "all"),
    pendant(R.string.dress_head_pendant_str, "pendant"),
    panel(R.string.dress_bg_panel_str, "panel"),
    car(R.string.dress_car_str, "car"),
    onMicQueue(R.string.dress_dynamic_effect, "onMicQueue"),
    inMicQueue(R.string.dress_in_dynamic_effect, "inMicQueue"),
    BUBBLE(R.string.dress_collection_bubble, "chatEffect"),
    HOME(R.string.dress_collection_home_effect, "profileEffect");
    public final String value;
    public final int subTitleStrId;

    ProductType(int subTitleStrId, String value) {
        this.subTitleStrId = subTitleStrId;
        this.value = value;
    }

    /**
     * Scans values() in order and stops at the first constant whose value matches, so look("car")
     * gives car and look("chatEffect") gives BUBBLE, while look("BUBBLE"), an unmatched string or
     * null all give all.
     */
    public static ProductType look(String value) {
        ProductType productType = ProductType.all;
        for (ProductType pT : ProductType.values()) {
            if (value != null && TextUtils.equals(pT.value, value)) {
                productType = pT;
                break;
            }
        }
        return productType;
    }
}
