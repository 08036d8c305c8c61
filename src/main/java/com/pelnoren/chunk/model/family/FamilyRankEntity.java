/*
 * Builds one family ranking entry from a JSON object: the top-level "activeScore" sits beside a
 * nested "family" object, which holds identity and display fields and an optional "nameplate"
 * object. The JSON constructor delegates to initSelf, while the Parcel constructor and
 * readFromParcel restore the same nine fields. writeToParcel, readFromParcel and the Parcel
 * constructor must all use one field order, because a Parcel is read back by position.
 * assertSelfNonNull reports whether the parsed family codes look usable.
 */
package com.pelnoren.chunk.model.family;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class FamilyRankEntity implements IEntity, Parcelable {

    private long activeScore;
    private int familyId;
    private int familyCode;
    private String intro;
    private String cover;
    private String name;
    private int level;
    private int nameplateId;
    private String nameplateText;

    /**
     * Missing keys fall back to the optX defaults (0 or an empty string). If "family" or
     * "nameplate" is absent or not an object, the related fields keep their current values, which
     * on a fresh instance are the Java defaults.
     */
    @Override
    public void initSelf(JSONObject json) {
        if(null != json){
            activeScore = json.optLong("activeScore");
            // Both the has() test and the null check are needed: "family" may be present but hold
            // a non-object value, and then optJSONObject returns null.
            if(json.has("family")){
                JSONObject familyObject = json.optJSONObject("family");
                if(null != familyObject){
                    familyId = familyObject.optInt("familyId");
                    familyCode = familyObject.optInt("familyCode");
                    intro = familyObject.optString("intro");
                    cover = familyObject.optString("cover");
                    name = familyObject.optString("name");
                    level = familyObject.optInt("level");
                    JSONObject nameplateObject = familyObject.optJSONObject("nameplate");
                    if(null != nameplateObject){
                        nameplateId = nameplateObject.optInt("id");
                        nameplateText = nameplateObject.optString("text");
                    }
                }
            }
        }
    }

    /**
     * Passes only when familyId is zero or more and familyCode is strictly positive. A JSON
     * without a "family" object leaves both at 0, so it fails: familyId 0 and familyCode 0 give 0
     * >= 0 true but 0 > 0 false.
     */
    @Override
    public boolean assertSelfNonNull() {
        return familyId >= 0
                && familyCode > 0;
    }

    public int getFamilyId() {
        return familyId;
    }

    public int getFamilyCode() {
        return familyCode;
    }

    public String getIntro() {
        return intro;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public long getActiveScore() {
        return activeScore;
    }

    public int getNameplateId() {
        return nameplateId;
    }

    public String getNameplateText() {
        return nameplateText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The ids go first and activeScore comes after level, not in declaration order. readFromParcel
     * and the Parcel constructor read this same sequence, so any change here must be mirrored in
     * both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.familyId);
        dest.writeInt(this.familyCode);
        dest.writeString(this.intro);
        dest.writeString(this.cover);
        dest.writeString(this.name);
        dest.writeInt(this.level);
        dest.writeLong(this.activeScore);
        dest.writeInt(this.nameplateId);
        dest.writeString(this.nameplateText);
    }

    /**
     * Overwrites every field in place, in the writeToParcel order, instead of building a new
     * instance.
     */
    public void readFromParcel(Parcel source) {
        this.familyId = source.readInt();
        this.familyCode = source.readInt();
        this.intro = source.readString();
        this.cover = source.readString();
        this.name = source.readString();
        this.level = source.readInt();
        this.activeScore = source.readLong();
        this.nameplateId = source.readInt();
        this.nameplateText = source.readString();
    }

    public FamilyRankEntity(JSONObject json) {
        initSelf(json);
    }

    protected FamilyRankEntity(Parcel in) {
        this.familyId = in.readInt();
        this.familyCode = in.readInt();
        this.intro = in.readString();
        this.cover = in.readString();
        this.name = in.readString();
        this.level = in.readInt();
        this.activeScore = in.readLong();
        this.nameplateId = in.readInt();
        this.nameplateText = in.readString();
    }

    /**
     * Android's Parcelable mechanism looks up this static field to rebuild instances through the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<FamilyRankEntity> CREATOR = new Parcelable.Creator<FamilyRankEntity>() {
        @Override
        public FamilyRankEntity createFromParcel(Parcel source) {
            return new FamilyRankEntity(source);
        }

        @Override
        public FamilyRankEntity[] newArray(int size) {
            return new FamilyRankEntity[size];
        }
    };
}
