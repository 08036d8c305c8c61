/*
 * Holds one region of a mood ranking list: a code plus a localized name and rank name read from
 * JSON, and four display fields (self name, region type, span, virtual position) that only the
 * setters and the Parcel form carry. The JSON constructor and toJSONObject handle only code, name
 * and rankName, so the other four fields come back as null or 0 after a JSON round trip. The
 * Parcelable methods write and read all seven fields in one fixed order.
 */
package com.pelnoren.chunk.model.mood.rank;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.MultiLanguageString;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import org.json.JSONException;
import org.json.JSONObject;

public class MoodRankRegionEntity implements Parcelable {
    private String code;
    private MultiLanguageString name;
    private MultiLanguageString rankName;

    private String selfName;

    /**
     * Marked with the IRegionType marker, but setType accepts any int and does not check it
     * against the REGION_ constants.
     */
    @IRegionType.IIRegionTypeDef
    private int type;

    private int span;
    private int virtualPosition;

    public MoodRankRegionEntity() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public MultiLanguageString getName() {
        return name;
    }

    public void setName(MultiLanguageString name) {
        this.name = name;
    }

    public MultiLanguageString getRankName() {
        return rankName;
    }

    public void setRankName(MultiLanguageString rankName) {
        this.rankName = rankName;
    }

    public String getSelfName() {
        return selfName;
    }

    public void setSelfName(String selfName) {
        this.selfName = selfName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSpan() {
        return span;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public int getVirtualPosition() {
        return virtualPosition;
    }

    public void setVirtualPosition(int virtualPosition) {
        this.virtualPosition = virtualPosition;
    }

    /**
     * A missing "code" gives an empty string from optString. name and rankName are always new
     * MultiLanguageString objects, built from whatever optJSONObject returns. selfName, type, span
     * and virtualPosition keep their defaults.
     */
    public MoodRankRegionEntity(JSONObject jsonObject) {
        code = jsonObject.optString("code");
        name = new MultiLanguageString(jsonObject.optJSONObject("name"));
        rankName = new MultiLanguageString(jsonObject.optJSONObject("rankName"));
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
     * field on one side but not the other shifts every later read.
     */
    protected MoodRankRegionEntity(Parcel in) {
        code = in.readString();
        name = in.readParcelable(MultiLanguageString.class.getClassLoader());
        rankName = in.readParcelable(MultiLanguageString.class.getClassLoader());

        selfName = in.readString();
        type = in.readInt();
        span = in.readInt();
        virtualPosition = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeParcelable(name, flags);
        dest.writeParcelable(rankName, flags);

        dest.writeString(selfName);
        dest.writeInt(type);
        dest.writeInt(span);
        dest.writeInt(virtualPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MoodRankRegionEntity> CREATOR = new Creator<MoodRankRegionEntity>() {
        @Override
        public MoodRankRegionEntity createFromParcel(Parcel in) {
            return new MoodRankRegionEntity(in);
        }

        @Override
        public MoodRankRegionEntity[] newArray(int size) {
            return new MoodRankRegionEntity[size];
        }
    };


    /**
     * A null name or rankName is written as an empty string instead of an object, so readers of
     * this JSON must accept either a JSON object or "". If a put throws, the object is returned
     * with the keys added before the failure.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("name", name == null ? "" : name.toJsonObject());
            jsonObject.put("rankName", rankName == null ? "" : rankName.toJsonObject());
        } catch (JSONException e) {

        }
        return jsonObject;
    }

    public interface IRegionType {
        /*
         * 标题
         */
        int REGION_TITLE = 1;
        /*
         * 内容
         */
        int REGION_CONTENT = 2;

        int REGION_SELF_LOCATION = 3;

        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        @interface IIRegionTypeDef {
        }
    }

}
