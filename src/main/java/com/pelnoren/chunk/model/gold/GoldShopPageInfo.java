/*
 * Pairs an integer offset with the ProductType of a gold shop page; both setters return this so
 * updates can be chained.
 */
package com.pelnoren.chunk.model.gold;

import com.pelnoren.chunk.controller.activity.gold.ProductType;

public class GoldShopPageInfo {

    private int offset;
    private ProductType pageType;

    /**
     * No checks are made, so a null pageType or a negative offset is stored as given.
     */
    public GoldShopPageInfo(int offset, ProductType pageType) {
        this.offset = offset;
        this.pageType = pageType;
    }

    public int getOffset() {
        return offset;
    }

    public GoldShopPageInfo setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public ProductType getPageType() {
        return pageType;
    }

    public GoldShopPageInfo setPageType(ProductType pageType) {
        this.pageType = pageType;
        return this;
    }

}
