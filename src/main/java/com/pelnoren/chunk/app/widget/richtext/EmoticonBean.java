/*
 * Parcelable emoticon record holding a type, text, drawable id and code point. The Parcel
 * constructor must read the fields in the order writeToParcel writes them: type ordinal, string,
 * fileResId, codePoint.
 */
package com.pelnoren.chunk.app.widget.richtext;

import android.os.Parcel;
import android.os.Parcelable;

public class EmoticonBean implements Parcelable {
    public int    fileResId;
    public String string;
    public TYPE type = TYPE.Unknow;
    public int codePoint;

    protected EmoticonBean(Parcel in) {
        type = TYPE.Unknow;
        int tmpType = in.readInt();
        TYPE[] values = TYPE.values();
        // An ordinal at or past the enum's size leaves type as Unknow instead of indexing past the
        // array.
        if(tmpType < values.length){
            type = TYPE.values()[tmpType];
        }
        string = in.readString();
        fileResId = in.readInt();
        codePoint = in.readInt();
    }

    protected EmoticonBean(TYPE type) {
        this.type = type;
    }

    public static final Creator<EmoticonBean> CREATOR = new Creator<EmoticonBean>() {
        @Override
        public EmoticonBean createFromParcel(Parcel in) {
            return new EmoticonBean(in);
        }

        @Override
        public EmoticonBean[] newArray(int size) {
            return new EmoticonBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written as its ordinal, so reordering the TYPE constants changes how parcels
        // already written will decode.
        dest.writeInt(type.ordinal());
        dest.writeString(string);
        dest.writeInt(fileResId);
        dest.writeInt(codePoint);
    }

    public enum TYPE{
        Unknow,SMILY,EMOJI,YAN_WORD,BACK_SAPCE
    }
}
