/*
 * Parses a style's numeric id, multi-language name and matchable flag from JSON. It copies them
 * through a Parcel in a fixed order that subclasses extend. All JSON parsing sits in initSelf, so
 * subclasses can override it and still be reached from this constructor.
 */
package com.pelnoren.chunk.model.room.goldroom;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONObject;

/**
 * <b>功能描述：</b>抢麦单一风格信息<br>
 */
public class GoldenMelodyStyleEntity implements IEntity, Parcelable {
    private int styleId;
    private MultiLanguageString name;
    private boolean isMatchable;

    /**
     * Leaves styleId at 0 and name null; usable only within the package.
     */
    GoldenMelodyStyleEntity() {
    }

    public GoldenMelodyStyleEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    protected GoldenMelodyStyleEntity(Parcel in) {
        styleId = in.readInt();
        name = in.readParcelable(MultiLanguageString.class.getClassLoader());
        isMatchable = in.readByte() != 0;
    }

    public static final Creator<GoldenMelodyStyleEntity> CREATOR = new Creator<GoldenMelodyStyleEntity>() {
        @Override
        public GoldenMelodyStyleEntity createFromParcel(Parcel in) {
            return new GoldenMelodyStyleEntity(in);
        }

        @Override
        public GoldenMelodyStyleEntity[] newArray(int size) {
            return new GoldenMelodyStyleEntity[size];
        }
    };

    /**
     * 根据JSON更新或初始化自身
     */
    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // A missing id becomes -1, which assertSelfNonNull rejects.
            styleId = jsonObject.optInt("styleId", -1);
            //name
            MultiLanguageString tempName = new MultiLanguageString(jsonObject.optJSONObject("name"));
            // A name without content leaves the earlier value in place instead of clearing it.
            if (tempName.hasContent()) {
                name = tempName;
            }
            // Only the value 1 counts as matchable; 0, 2 or a missing key give false.
            isMatchable = jsonObject.optInt("isMatchable") == 1;
        }else {
            // Null input clears the id and name but leaves isMatchable unchanged.
            styleId = -1;
            name = null;
        }
    }

    /**
     * 判断对象本身及其包含的所有对象validate
     */
    @Override
    public boolean assertSelfNonNull() {
        return styleId >= 0 && name != null && name.hasContent();
    }

    public int getId() {
        return styleId;
    }

    /**
     * Returns this so that calls can be chained.
     */
    protected GoldenMelodyStyleEntity setId(int id) {
        styleId = id;
        return this;
    }

    public MultiLanguageString getName() {
        return name;
    }

    public boolean isMatchable() {
        return isMatchable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses append their values after these three, so the order here must match the
        // Parcel constructor.
        dest.writeInt(styleId);
        dest.writeParcelable(name, flags);
        dest.writeByte((byte) (isMatchable ? 1 : 0));
    }
}
