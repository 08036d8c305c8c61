/*
 * Extends the family record with an intro text. It reuses the parent's JSON parsing, parcel layout
 * and update merge, and appends intro to each.
 */
package com.pelnoren.chunk.model.family;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class FamilyDetailEntity extends FamilyEntity implements Parcelable {
    private String intro;

    /**
     * The parent constructor calls initSelf, which dispatches to the override here, so intro is
     * filled before this constructor body runs; a field initializer on intro would run afterwards
     * and overwrite the parsed value.
     */
    public FamilyDetailEntity(JSONObject json) {
        super(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        super.initSelf(json);
        if(json!=null){
            intro = json.optString("intro");
        }else {
            intro = "";
        }
    }

    @Override
    public boolean update(FamilyEntity entity) {
        // The result is true if the parent changed any field or if intro differs; intro is
        // compared whenever the argument is also a detail entity.
        boolean result = super.update(entity);
        if(entity instanceof FamilyDetailEntity){
            FamilyDetailEntity detail = (FamilyDetailEntity)entity;
            if(!TextUtils.equals(intro,detail.intro)){
                intro = detail.intro;
                result = true;
            }
        }
        return result;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // intro goes after all parent fields, matching the Parcel constructor, which reads the
        // parent's part first through super(in).
        super.writeToParcel(dest, flags);
        dest.writeString(this.intro);
    }

    protected FamilyDetailEntity(Parcel in) {
        super(in);
        this.intro = in.readString();
    }

    public static final Creator<FamilyDetailEntity> CREATOR = new Creator<FamilyDetailEntity>() {
        @Override
        public FamilyDetailEntity createFromParcel(Parcel source) {
            return new FamilyDetailEntity(source);
        }

        @Override
        public FamilyDetailEntity[] newArray(int size) {
            return new FamilyDetailEntity[size];
        }
    };
}
