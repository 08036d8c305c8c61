/*
 * Full dress item that adds acquisition and fragment data to SimpleDressItemInfo. The JSON
 * constructor runs initSelf twice on the same object: first from the superclass constructor, where
 * this override gets the whole object, and then directly. Each run reads base and extra fields
 * from the nested itemInfo object and owned counts from acquiredInfo. toShopItemInfo copies the
 * item into a DressShopItemInfo with prices attached, and isFragment also counts items taken from
 * a fragment list.
 */
package com.pelnoren.chunk.model.cosplay;

import org.json.JSONObject;

public class DressItemInfo extends SimpleDressItemInfo {

    private String obtainWay;
    private String link;
    private int fragmentItemId;
    private int numberOfCompound;
    private long publishTime;
    private int fragmentNumber;
    /**
     * Never read from JSON, so it stays 0 unless set through the long constructor or
     * setIsFromFragmentList.
     */
    private int isFromFragmentList;

    public DressItemInfo(JSONObject jsonObject) {
        super(jsonObject);
        initSelf(jsonObject);
    }

    public DressItemInfo(int itemId, String name, int categoryId, String level, int fashion, String thumbnailUrl, int refItemId, String refName, int isNewAcquired, int number, String obtainWay, String link, int fragmentItemId, int numberOfCompound, long publishTime, int fragmentNumber, int isFromFragmentList) {
        super(itemId, name, categoryId, level, fashion, thumbnailUrl, refItemId, refName, isNewAcquired, number);
        this.obtainWay = obtainWay;
        this.link = link;
        this.fragmentItemId = fragmentItemId;
        this.numberOfCompound = numberOfCompound;
        this.publishTime = publishTime;
        this.fragmentNumber = fragmentNumber;
        this.isFromFragmentList = isFromFragmentList;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Base fields live under itemInfo; when that key is absent, the superclass returns
            // early on null and the base fields keep their earlier values.
            JSONObject sJson = jsonObject.optJSONObject("itemInfo");
            super.initSelf(sJson);
            if (sJson != null) {
                obtainWay = sJson.optString("obtainWay", "");
                link = sJson.optString("link", "");
                fragmentItemId = sJson.optInt("fragmentItemId", 0);
                numberOfCompound = sJson.optInt("numberOfCompound", 0);
                // Read with optLong, so a value beyond the int range is kept in the long field.
                publishTime = sJson.optLong("publishTime", 0);
            }
            // Owned counts come from a separate acquiredInfo object and overwrite the number and
            // isNewAcquired values that the superclass read from itemInfo.
            sJson = jsonObject.optJSONObject("acquiredInfo");
            if (sJson != null) {
                // number and isNewAcquired are protected superclass fields, so they are written
                // directly here.
                number = sJson.optInt("number", 0);
                fragmentNumber = sJson.optInt("fragmentNumber", 0);
                isNewAcquired = sJson.optInt("isNewAcquired", 0);
            }
        }
    }

    public String getObtainWay() {
        return obtainWay;
    }

    public void setObtainWay(String obtainWay) {
        this.obtainWay = obtainWay;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getFragmentItemId() {
        return fragmentItemId;
    }

    @Override
    public boolean isFragment() {
        // True when refItemId is positive or the item came from a fragment list; for example
        // refItemId 0 with isFromFragmentList 1 still returns true.
        return super.isFragment() || isFromFragmentList == 1;
    }

    public void setFragmentItemId(int fragmentItemId) {
        this.fragmentItemId = fragmentItemId;
    }

    public int getNumberOfCompound() {
        return numberOfCompound;
    }

    public void setNumberOfCompound(int numberOfCompound) {
        this.numberOfCompound = numberOfCompound;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    @Override
    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getFragmentNumber() {
        return fragmentNumber;
    }

    public void setFragmentNumber(int fragmentNumber) {
        this.fragmentNumber = fragmentNumber;
    }

    @Override
    public boolean isNewAcquired() {
        // Any positive value counts here, while the superclass requires exactly 1; a stored 2 is
        // new here but would not be in SimpleDressItemInfo.
        return isNewAcquired > 0;
    }

    @Override
    public void setIsNewAcquired(boolean isNewAcquired) {
        this.isNewAcquired = isNewAcquired ? 1 : 0;
    }

    /**
     * isFromFragmentList is not passed on, because the shop constructor fixes it to 0.
     */
    public DressShopItemInfo toShopItemInfo(int gold, int vipGold) {
        return new DressShopItemInfo(getItemId(), getName(), getCategoryId()
                , getLevel(), getFashion(), getThumbnailUrl(), getRefItemId(), getRefName(),
                isNewAcquired, number, obtainWay, link, fragmentItemId, numberOfCompound, publishTime,
                fragmentNumber, gold, vipGold);
    }

    /**
     * Only the stored value 1 gives true.
     */
    public boolean getIsFromFragmentList() {
        return isFromFragmentList == 1;
    }

    public void setIsFromFragmentList(boolean isFromFragmentList) {
        this.isFromFragmentList = isFromFragmentList ? 1 : 0;
    }

}
