/*
 * Dress item variant whose display name wraps the item name in curly quotation marks and adds a
 * suffix after it. Only the two-argument JSON constructor sets the suffix.
 */
package com.pelnoren.chunk.model.cosplay;

import org.json.JSONObject;

public class DressFragmentItemInfo extends DressItemInfo {

    private String suffix;

    public DressFragmentItemInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    public DressFragmentItemInfo(JSONObject jsonObject, String suffix) {
        super(jsonObject);
        this.suffix = suffix;
    }

    public DressFragmentItemInfo(int itemId, String name, int categoryId, String level, int fashion, String thumbnailUrl, int refItemId, String refName, int isNewAcquired, int number, String obtainWay, String link, int fragmentItemId, int numberOfCompound, long publishTime, int fragmentNumber, int isFromFragmentList) {
        super(itemId, name, categoryId, level, fashion, thumbnailUrl, refItemId, refName, isNewAcquired, number, obtainWay, link, fragmentItemId, numberOfCompound, publishTime, fragmentNumber, isFromFragmentList);
    }

    public String getFragmentName() {
        // With name Hat and suffix X the result is “Hat”X; if the suffix was never set, string
        // concatenation appends the text null.
        return "“" + super.getName() + "”" + suffix;
    }

}
