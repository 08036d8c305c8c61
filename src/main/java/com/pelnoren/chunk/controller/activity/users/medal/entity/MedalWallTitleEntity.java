/*
 * Holds an integer type and a resource id, set once by the public constructor and copied through a
 * Parcel as two ints in type, resId order. The IEntity hooks do nothing here: initSelf ignores its
 * argument and assertSelfNonNull always returns true.
 */
package com.pelnoren.chunk.controller.activity.users.medal.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class MedalWallTitleEntity implements Parcelable, IEntity {

    public MedalWallTitleEntity(int type,int resId){
        this.resId = resId;
        this.type = type;
    }
    public int type;
    public int resId;

    /**
     * Reads type before resId to match writeToParcel; swapping either side would exchange the two
     * values.
     */
    protected MedalWallTitleEntity(Parcel in) {
        type = in.readInt();
        resId = in.readInt();
    }

    public static final Creator<MedalWallTitleEntity> CREATOR = new Creator<MedalWallTitleEntity>() {
        @Override
        public MedalWallTitleEntity createFromParcel(Parcel in) {
            return new MedalWallTitleEntity(in);
        }

        @Override
        public MedalWallTitleEntity[] newArray(int size) {
            return new MedalWallTitleEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(resId);
    }

    public int getType() {
        return type;
    }

    public int getResId() {
        return resId;
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    @Override
    public void initSelf(JSONObject json) {

    }
}
