/*
 * A data-less marker item: initSelf, writeToParcel and the Parcel constructor do nothing, and
 * assertSelfNonNull always returns true, so any two instances are equivalent.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class SongHomeMoreEntity implements IEntity,Parcelable {

    @Override
    public void initSelf(JSONObject jsonObject) {

    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching the Parcel constructor, which reads nothing. Any field added later
     * must be written here and read there in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected SongHomeMoreEntity(Parcel in) {

    }

    public SongHomeMoreEntity(){}

    public static final Creator<SongHomeMoreEntity> CREATOR = new Creator<SongHomeMoreEntity>() {
        @Override
        public SongHomeMoreEntity createFromParcel(Parcel in) {
            return new SongHomeMoreEntity(in);
        }

        @Override
        public SongHomeMoreEntity[] newArray(int size) {
            return new SongHomeMoreEntity[size];
        }
    };


}
