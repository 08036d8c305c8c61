/*
 * Immutable purchase record holding a category id, an item id, a price and a VIP gold amount, all
 * set once in the constructor; the category id is a String here, while the item classes keep
 * category ids as ints.
 */
package com.pelnoren.chunk.model.cosplay;

public class BuyInfo {
    final String categoryId;
    final int itemId;
    final int price;
    final int vipGold;

    public BuyInfo(String categoryId, int itemId, int price, int vipGold) {
        this.categoryId = categoryId;
        this.itemId = itemId;
        this.price = price;
        this.vipGold = vipGold;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getItemId() {
        return itemId;
    }

    public int getPrice() {
        return price;
    }

    public int getVipGold() {
        return vipGold;
    }
}
