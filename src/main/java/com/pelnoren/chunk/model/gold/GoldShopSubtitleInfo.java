/*
 * Holds one gold shop subtitle entry, a ProductType and whether it is currently selected, with
 * setters that return this for chaining.
 */
package com.pelnoren.chunk.model.gold;

import com.pelnoren.chunk.controller.activity.gold.ProductType;

public class GoldShopSubtitleInfo {

    private ProductType type;
    private boolean isSelected;

    public GoldShopSubtitleInfo(ProductType type, boolean isSelected) {
        this.type = type;
        this.isSelected = isSelected;
    }

    public ProductType getType() {
        return type;
    }

    public GoldShopSubtitleInfo setType(ProductType type) {
        this.type = type;
        return this;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Changes only this entry's flag; nothing here keeps other entries' flags consistent.
     */
    public GoldShopSubtitleInfo setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

}
