/*
 * Holds the settings for one floating button (whether to show it, its label text, its font colour
 * and its background colour) as immutable values. It is Parcelable, so it can be passed between
 * Android components. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.pelnoren.chunk.model.web;

import android.os.Parcel;
import android.os.Parcelable;

public class FloatingButtonEnabledEntity implements Parcelable {

    private final boolean show;
    private final String text;
    private final int fontColor;
    private final int bgColor;

    public FloatingButtonEnabledEntity(boolean show, String text, int fontColor, int bgColor) {
        this.show = show;
        this.text = text;
        this.fontColor = fontColor;
        this.bgColor = bgColor;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: a byte, then the string,
     * then two ints. If either side is reordered, the values land in the wrong fields.
     */
    protected FloatingButtonEnabledEntity(Parcel in) {
        show = in.readByte() != 0;
        text = in.readString();
        fontColor = in.readInt();
        bgColor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel stores the boolean as one byte, 1 or 0. On reading, any non-zero byte becomes
        // true.
        dest.writeByte((byte) (show ? 1 : 0));
        dest.writeString(text);
        dest.writeInt(fontColor);
        dest.writeInt(bgColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances and arrays of this type from a Parcel.
     */
    public static final Creator<FloatingButtonEnabledEntity> CREATOR = new Creator<FloatingButtonEnabledEntity>() {
        @Override
        public FloatingButtonEnabledEntity createFromParcel(Parcel in) {
            return new FloatingButtonEnabledEntity(in);
        }

        @Override
        public FloatingButtonEnabledEntity[] newArray(int size) {
            return new FloatingButtonEnabledEntity[size];
        }
    };

    public boolean isShow() {
        return show;
    }

    public String getText() {
        return text;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }
}
