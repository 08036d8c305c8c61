/*
 * Extends the short medal reference (medal id, level, level id) with display details: category,
 * name, introduction, progress thresholds, maximum level and acquisition time. The JSON
 * constructor lets the superclass read the three ids, then initSelf fills the rest. The name-only
 * constructor builds a TITLE row, so one list can hold headings alongside medal items. isNew and
 * select are stored as 0/1 ints and exposed as booleans.
 */
package com.pelnoren.chunk.controller.activity.users.medal.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import org.json.JSONObject;

public class MedalWallsEntity extends SimpleMedalWallEntity implements IEntity,Parcelable{
    /** "category" //勋章分类，activity为活动勋章 */
    private String category;
    /** "name" //勋章名 */
    private String name;
    /** "introduction" //勋章介绍 */
    private String introduction;
    /** "currentProgressValue" //当前阈值*/
    private int  currentProgressValue;
    /** "nextProgressValue" //下一级阈值*/
    private int  nextProgressValue;
    /** "maxLevel" //最大等级*/
    private int  maxLevel;
    /** "acquiredTime" //达成时间*/
    private long acquiredTime;
    /**
     * Only 1 reads as new through getIsNew; the 0 default for a missing key reads as not new.
     */
    private int isNew;
    /**
     * Not read from JSON; set only by setSelect or a Parcel.
     */
    private int select;
    /**
     * Holds an ItemType value, but initSelf never sets it, so entries parsed from JSON keep 0,
     * which matches neither ITEM nor TITLE, until setType is called.
     */
    private int type;

    /**
     * The superclass constructor takes levelId first, so the arguments are reordered at the super
     * call to land each value in its own field.
     */
    public MedalWallsEntity(int medalId, int levelId, int level) {
        super(levelId, medalId, level);
    }

    public MedalWallsEntity(String name){
        this.name = name;
        type = ItemType.TITLE;
    }

    protected MedalWallsEntity(Parcel in) {
        // The superclass reads its three ints first, which is why writeToParcel calls super before
        // its own fields; the rest, type before isNew and select, must match writeToParcel
        // exactly.
        super(in);
        category = in.readString();
        name = in.readString();
        introduction = in.readString();
        currentProgressValue = in.readInt();
        nextProgressValue = in.readInt();
        maxLevel = in.readInt();
        acquiredTime = in.readLong();
        type = in.readInt();
        isNew = in.readInt();
        select = in.readInt();
    }

    public static final Creator<MedalWallsEntity> CREATOR = new Creator<MedalWallsEntity>() {
        @Override
        public MedalWallsEntity createFromParcel(Parcel in) {
            return new MedalWallsEntity(in);
        }

        @Override
        public MedalWallsEntity[] newArray(int size) {
            return new MedalWallsEntity[size];
        }
    };

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface ItemType{
        int ITEM = 1;
        int TITLE = 2;
    }
    public MedalWallsEntity(JSONObject json){
        super(json);
        initSelf(json);
    }
    @Override
    public boolean assertSelfNonNull() {
        // optString returns an empty string rather than null for a missing key, so after JSON
        // construction this is false only when json itself was null.
        return name != null;
    }

    @Override
    public void initSelf(JSONObject json) {
        if(json != null){
            category = json.optString("category");
            name = json.optString("name");
            introduction = json.optString("introduction");
            currentProgressValue = json.optInt("currentProgressValue");
            nextProgressValue = json.optInt("nextProgressValue");
            maxLevel = json.optInt("maxLevel");
            acquiredTime = json.optLong("acquiredTime");
            isNew = json.optInt("isNew");
        }
    }
    public String getCategory() {
        return category;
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

    public int getNextProgressValue() {
        return nextProgressValue;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public long getAcquiredTime() {
        return acquiredTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getIsNew(){
        return isNew == 1;
    }

    public void setIsNew(){
        isNew = 0;
    }

    public boolean select() {
        return select == 1;
    }

    public void setSelect(boolean select) {
        this.select = select ? 1 : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel,i);
        parcel.writeString(category);
        parcel.writeString(name);
        parcel.writeString(introduction);
        parcel.writeInt(currentProgressValue);
        parcel.writeInt(nextProgressValue);
        parcel.writeInt(maxLevel);
        parcel.writeLong(acquiredTime);
        parcel.writeInt(type);
        parcel.writeInt(isNew);
        parcel.writeInt(select);
    }
}
