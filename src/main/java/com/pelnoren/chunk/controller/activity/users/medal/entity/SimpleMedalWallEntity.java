/*
 * Identifies one medal level by medal id, level and level id, built from JSON, from explicit
 * values or from a Parcel, and written back out by toJson. The three ints travel in medalId,
 * level, levelId order in writeToParcel and in both Parcel readers. equals compares all three.
 */
package com.pelnoren.chunk.controller.activity.users.medal.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class SimpleMedalWallEntity implements Parcelable, IEntity {
    /**"medalId" //勋章id*/
    private int medalId;
    /**"level" //等级*/
    private int level;
    private int levelId;

    public SimpleMedalWallEntity(){

    }
    /**
     * levelId comes first in the parameter list, ahead of medalId.
     */
    public SimpleMedalWallEntity(int levelId, int medalId, int level){
        this.level = level;
        this.levelId = levelId;
        this.medalId = medalId;
    }

    public SimpleMedalWallEntity(JSONObject json){
        if(json != null){
            medalId = json.optInt("medalId");
            level = json.optInt("level");
            levelId = json.optInt("levelId");
        }
    }

    /**
     * Uses the same three keys the JSON constructor reads, so the output can be parsed back; an
     * exception from put is swallowed and the object is returned with whatever keys were already
     * added.
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("medalId", medalId);
            json.put("level", level);
            json.put("levelId",levelId);
        }catch (Exception e){

        }
        return json;
    }

    public int getMedalId() {
        return medalId;
    }

    public int getLevel() {
        return level;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId){
        this.levelId = levelId;
    }

    public void setMedalId(int medalId) {
        this.medalId = medalId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public boolean assertSelfNonNull() {
        // A level id of 0, the default when the JSON key is absent, marks an empty entry.
        return levelId != 0;
    }

    @Override
    public void initSelf(JSONObject json) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(medalId);
        parcel.writeInt(level);
        parcel.writeInt(levelId);
    }

    /**
     * Refills an existing instance in the same order as the Parcel constructor, touching only
     * these three fields.
     */
    public void readFromParcel(Parcel parcel){
        medalId = parcel.readInt();
        level = parcel.readInt();
        levelId = parcel.readInt();
    }

    protected SimpleMedalWallEntity(Parcel in) {
        medalId = in.readInt();
        level = in.readInt();
        levelId = in.readInt();
    }

    public static final Creator<SimpleMedalWallEntity> CREATOR = new Creator<SimpleMedalWallEntity>() {
        @Override
        public SimpleMedalWallEntity createFromParcel(Parcel in) {
            return new SimpleMedalWallEntity(in);
        }

        @Override
        public SimpleMedalWallEntity[] newArray(int size) {
            return new SimpleMedalWallEntity[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // Any subclass instance with the same three ids counts as equal, so a MedalWallsEntity can
        // equal a plain SimpleMedalWallEntity.
        if(obj instanceof SimpleMedalWallEntity){
            SimpleMedalWallEntity entity = (SimpleMedalWallEntity)obj;
            return entity.medalId == medalId && entity.level == level && entity.levelId == levelId;
        }
        return false;
    }
}
