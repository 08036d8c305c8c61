/*
 * Describes one medal level for display: identifiers, text, progress toward the level and the time
 * it was acquired, parsed from JSON and carried through a Parcel. The select flag is never read
 * from JSON. It starts at 0 and changes only through setSelect, but it is written to the parcel,
 * so a selection survives being passed between components.
 */
package com.pelnoren.chunk.controller.activity.users.medal.show.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class MedalWallsShowEntity implements IEntity, Parcelable {

    private int medalId;
    private int levelId;
    private int level;
    private String name;
    private String introduction;
    private int currentProgressValue;
    private int needProgressValue;
    private Long acquiredTime;
    private String additionalText;
    /**
     * Stored as 1 for selected and 0 otherwise, so it can be written with writeInt.
     */
    private int select;

    public MedalWallsShowEntity(JSONObject jsonObject){
        this.initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null){
            medalId = jsonObject.optInt("medalId");
            levelId = jsonObject.optInt("levelId");
            level = jsonObject.optInt("level");
            name = jsonObject.optString("name");
            introduction = jsonObject.optString("introduction");
            currentProgressValue = jsonObject.optInt("currentProgressValue");
            // optLong returns 0 when the key is missing, so after JSON parsing acquiredTime is
            // never null. Only the parcel path can produce null.
            acquiredTime = jsonObject.optLong("acquiredTime");
            needProgressValue = jsonObject.optInt("needProgressValue");
            additionalText = jsonObject.optString("additionalText");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // optInt yields 0 for a missing medalId, so a response without one still passes. Only a
        // negative id fails.
        return medalId >= 0;
    }

    protected MedalWallsShowEntity(Parcel in) {
        this.medalId = in.readInt();
        this.levelId = in.readInt();
        this.level = in.readInt();
        this.name = in.readString();
        this.introduction = in.readString();
        this.currentProgressValue = in.readInt();
        this.needProgressValue = in.readInt();
        // A leading byte marks whether acquiredTime was null, matching the flag writeToParcel
        // writes before the long.
        if (in.readByte() == 0) {
            this.acquiredTime = null;
        } else {
            this.acquiredTime = in.readLong();
        }
        this.additionalText = in.readString();
        this.select = in.readInt();
    }

    public static final Creator<MedalWallsShowEntity> CREATOR = new Creator<MedalWallsShowEntity>() {
        @Override
        public MedalWallsShowEntity createFromParcel(Parcel in) {
            return new MedalWallsShowEntity(in);
        }

        @Override
        public MedalWallsShowEntity[] newArray(int size) {
            return new MedalWallsShowEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(this.medalId);
        dest.writeInt(this.levelId);
        dest.writeInt(this.level);
        dest.writeString(this.name);
        dest.writeString(this.introduction);
        dest.writeInt(this.currentProgressValue);
        dest.writeInt(this.needProgressValue);
        if (this.acquiredTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.acquiredTime);
        }
        dest.writeString(this.additionalText);
        dest.writeInt(this.select);
    }

    public int getMedalId() {
        return medalId;
    }

    public int getLevelId() {
        return levelId;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getCurrentProgressValue() {
        return currentProgressValue;
    }

    public int getNeedProgressValue() {
        return needProgressValue;
    }

    public Long getAcquiredTime() {
        return acquiredTime;
    }

    public boolean hasAcquiredTime(){
        // Returns true when the stored time is 0, which is also what a missing acquiredTime key
        // parses to.
        return acquiredTime == 0;
    }

    public boolean hasShowTime(){
        // Compares progress against the target. For example, 7 of 10 gives false and 10 of 10
        // gives true. If both keys are missing, both are 0 and this returns true.
        return currentProgressValue >= needProgressValue;
    }

    public String getAdditionalText() {
        return additionalText;
    }

    public boolean isSelect() {
        return select == 1;
    }

    public void setSelect(boolean select) {
        this.select = select ? 1 : 0;
    }
}
