/*
 * Mutable page of dress items for one category and sort order. The object owns its list: the
 * constructor copies the caller's list, setDressItems clears and refills it in place, and
 * addDressItems appends, so paged results can be gathered into one list.
 */
package com.pelnoren.chunk.model.cosplay;

import java.util.ArrayList;
import java.util.List;

public class DressCategoryDetailInfo {
    private String orderType;
    private int categoryId;
    /**
     * This initializer is replaced by the copy made in the constructor; a null list there or in
     * addDressItems throws NullPointerException.
     */
    private List<DressItemInfo> dressItems = new ArrayList<>();

    public DressCategoryDetailInfo(String orderType, int categoryId, List<DressItemInfo> dressItems) {
        this.orderType = orderType;
        this.categoryId = categoryId;
        this.dressItems = new ArrayList<DressItemInfo>(dressItems);
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setDressItems(List<DressItemInfo> dressItems) {
        this.dressItems.clear();
        addDressItems(dressItems);
    }

    public void addDressItems(List<DressItemInfo> dressItems) {
        this.dressItems.addAll(dressItems);
    }

    public String getOrderType() {
        return orderType;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Returns the live internal list, so changes made by the caller are seen here.
     */
    public List<DressItemInfo> getDressItems() {
        return dressItems;
    }
}
