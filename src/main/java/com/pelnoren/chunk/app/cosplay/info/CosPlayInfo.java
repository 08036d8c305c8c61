/*
 * Mutable record of a path with an x/y offset and an index, which can be passed through an Android
 * Parcel. The CREATOR rebuilds instances through the protected Parcel constructor. That
 * constructor reads fields in exactly the order writeToParcel writes them: index, path, xOffset,
 * yOffset.
 */
package com.pelnoren.chunk.app.cosplay.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cosplay 信息实体
 */

public class CosPlayInfo implements Parcelable {

    private int index;
    private String path;
    private int xOffset;
    private int yOffset;

    public CosPlayInfo() {
    }

    public CosPlayInfo(int index, String path, int xOffset, int yOffset) {
        this.index = index;
        this.path = path;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    /**
     * The three-argument form leaves index at its default of 0 until setIndex is called.
     */
    public CosPlayInfo(String path, int xOffset, int yOffset) {
        this.path = path;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getOffsetX() {
        return xOffset;
    }

    public void setOffsetX(int xOffset) {
        this.xOffset = xOffset;
    }

    public int getOffsetY() {
        return yOffset;
    }

    public void setOffsetY(int yOffset) {
        this.yOffset = yOffset;
    }

    /*__________________________  以下是 Parcelable 部分的方法 ________________________ */

    public static final Creator<CosPlayInfo> CREATOR = new Creator<CosPlayInfo>() {
        @Override
        public CosPlayInfo createFromParcel(Parcel source) {
            return new CosPlayInfo(source);
        }

        @Override
        public CosPlayInfo[] newArray(int size) {
            return new CosPlayInfo[size];
        }
    };

    /**
     * Reads must mirror writeToParcel field for field. Reordering either side shifts every later
     * value, for example reading a path into an offset slot.
     */
    protected CosPlayInfo(Parcel in) {
        this.index = in.readInt();
        this.path = in.readString();
        this.xOffset = in.readInt();
        this.yOffset = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes index, path, then the two offsets; the Parcel constructor depends on this order.
        dest.writeInt(this.index);
        dest.writeString(this.path);
        dest.writeInt(this.xOffset);
        dest.writeInt(this.yOffset);
    }
}
