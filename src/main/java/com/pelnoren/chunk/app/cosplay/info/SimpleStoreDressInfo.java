/*
 * Immutable pair of a classify id and an item id, set only through the constructor and read
 * through the getters.
 */
package com.pelnoren.chunk.app.cosplay.info;

/**
 * 一个仅仅用于保存商店物品的类
 */
public class SimpleStoreDressInfo {

    private final int classifyId;
    private final int itemId;

    public int getClassifyId() {
        return classifyId;
    }

    public int getItemId() {
        return itemId;
    }

    public SimpleStoreDressInfo(int classifyId, int itemId) {
        this.classifyId = classifyId;
        this.itemId = itemId;
    }
}
