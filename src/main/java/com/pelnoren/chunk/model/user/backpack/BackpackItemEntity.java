/*
 * Models one backpack entry parsed from JSON: id, count, type string, new flag, creation time, and
 * optional decoration, extra memo text and memento details. The type constants back the
 * isRoomGift, isDecoration, isTreasureBox and isMemento checks. An entry is valid only with a
 * non-empty id and type. Equality depends only on itemId, so two copies of the same item compare
 * equal whatever their counts. The count can be changed through setNum and decNum.
 */
package com.pelnoren.chunk.model.user.backpack;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * <p>
 * 背包的条目
 * </p>
 */
public class BackpackItemEntity implements IEntity {

    public static final String TYPE_ROOM_GIFT = "roomGift";
    public static final String TYPE_DECORATION = "decoration";
    public static final String TYPE_TREASURE = "treasure";
    public static final String TYPE_MEMENTO = "memento";

    private String itemId;
    private int num;
    private String type;

    private boolean isNew; //是不是新背包元素

    private BackpackDecorationInfo decorationInfo;

    private long createTime;

    private String memoExtra; //附加文案

    private BackpackMementoInfo mementoInfo;

    public BackpackItemEntity(JSONObject rawBackpackItem) {
        initSelf(rawBackpackItem);
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            // The defaults "" and -1 mark missing values. An empty itemId fails assertSelfNonNull.
            itemId = json.optString("itemId", "");
            num = json.optInt("num", -1);
            type = json.optString("type", "");
            // Optional objects are built only when the key exists, otherwise they stay null. A key
            // whose value is not an object still builds a decoration from null JSON, with id 0.
            if(json.has("decoration")){
                decorationInfo = new BackpackDecorationInfo(json.optJSONObject("decoration"));
            }
            createTime = json.optLong("createTime");
            if(json.has("memoExtra")){
                memoExtra = json.optString("memoExtra");
            }
            if(json.has("memento")){
                mementoInfo = new BackpackMementoInfo(json.optJSONObject("memento"));
            }
            // Only the value 1 marks the item as new; 0, 2 or a missing key all give false.
            isNew = json.optInt("isNew") == 1;
        } else {
            // Only these four fields are reset for a null json. The decoration and memoExtra keep
            // any earlier values.
            itemId = "";
            num = -1;
            type = null;
            mementoInfo = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return !TextUtils.isEmpty(itemId) && type != null && type.length() > 0;
    }

    /**
     * Equality uses only itemId; hashCode follows the same field, so hash-based collections group
     * equal items.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a BackpackItemDetailEntity never equals a plain
        // BackpackItemEntity with the same id.
        if (o == null || getClass() != o.getClass()) return false;

        BackpackItemEntity that = (BackpackItemEntity) o;

        return TextUtils.equals(itemId, that.itemId);
    }

    @Override
    public int hashCode() {
        return itemId != null ? itemId.hashCode() : 0;
    }

    public final String getItemId() {
        return itemId;
    }

    /**
     * Falls back to 0 when itemId is not numeric: "42" gives 42, while "abc", "" or null give 0.
     */
    public final int getIntItemId() {
        try {
            return Integer.parseInt(itemId);
        } catch (NumberFormatException ignore) {
            return 0;
        }
    }

    public final int getNum() {
        return num;
    }

    /**
     * Returns this so calls can be chained.
     */
    public BackpackItemEntity setNum(int num) {
        this.num = num;
        return this;
    }

    /**
     * Subtracts and returns the new count with no lower bound: a count of 3 after decNum(5) is -2.
     */
    public final int decNum(int num) {
        return this.num -= num;
    }

    public final String getType() {
        return type;
    }

    public final boolean isRoomGift() {
        return TYPE_ROOM_GIFT.equals(type);
    }

    public final boolean isDecoration(){
        return TYPE_DECORATION.equals(type);
    }

    public final boolean isTreasureBox(){
        return TYPE_TREASURE.equals(type);
    }

    public final boolean isMemento(){
        return TYPE_MEMENTO.equals(type);
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public BackpackDecorationInfo getDecorationInfo() {
        return decorationInfo;
    }

    public void setDecorationInfo(BackpackDecorationInfo decorationInfo) {
        this.decorationInfo = decorationInfo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMemoExtra(){
        return memoExtra;
    }

    public BackpackMementoInfo getMementoInfo() {
        return mementoInfo;
    }
}
