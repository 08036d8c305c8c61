/*
 * Represents one duel style, a numeric id plus a MultiLanguageString name, that can be read from
 * JSON, written back to JSON and parceled. Two public fields, isSelect and itemAlpha, hold list
 * selection and display alpha. They are never parsed, written to JSON or parceled, so a copy from
 * a Parcel always starts unselected at alpha 1.0.
 */
package com.pelnoren.chunk.model.voicechat.singerduel;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONException;
import org.json.JSONObject;

public class SingerDuelStyleEntity implements IEntity, Parcelable {
    private int styleId;
    private MultiLanguageString name;

    public boolean isSelect = false;
    public float itemAlpha = 1.0f;

    public SingerDuelStyleEntity(JSONObject jsonObject){
        initSelf(jsonObject);
    }

    protected SingerDuelStyleEntity(Parcel in) {
        styleId = in.readInt();
        name = in.readParcelable(MultiLanguageString.class.getClassLoader());
    }

    public static final Creator<SingerDuelStyleEntity> CREATOR = new Creator<SingerDuelStyleEntity>() {
        @Override
        public SingerDuelStyleEntity createFromParcel(Parcel in) {
            return new SingerDuelStyleEntity(in);
        }

        @Override
        public SingerDuelStyleEntity[] newArray(int size) {
            return new SingerDuelStyleEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(styleId);
        dest.writeParcelable(name, flags);
    }

    @Override
    public void initSelf(JSONObject jo) {
        if (jo != null) {
            styleId = jo.optInt("styleId");
            // A name object is always built when jo is non-null, even with no name key, so name is
            // null only if jo was null or it was set later.
            name = new MultiLanguageString(jo.optJSONObject("name"));
        }
    }

    /**
     * Returns null instead of a partial object when put throws a JSONException, so callers must
     * null-check the result.
     */
    public JSONObject toJsonObject () {
        JSONObject jo = new JSONObject();
        try {
            jo.put("styleId", styleId);
            jo.put("name", name.toJsonObject());

        } catch (JSONException e) {
            jo = null;
        }
        return jo;
    }

    /**
     * Valid only with a positive styleId and a name; a styleId of 0 from a missing key fails this
     * check.
     */
    @Override
    public boolean assertSelfNonNull() {
        return styleId > 0 && name != null;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public MultiLanguageString getName() {
        return name;
    }

    public void setName(MultiLanguageString name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
