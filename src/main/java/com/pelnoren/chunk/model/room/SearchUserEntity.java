/*
 * Extends the base user entity with a search result's online flag, relationship code and blacklist
 * flag. initSelf parses these three extra fields after the base fields. The Parcel path writes the
 * base fields first, then the three extras in a fixed order that the Parcel constructor mirrors.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 搜索用户
 */


public class SearchUserEntity extends BaseUserEntity implements Parcelable {

    private int isOnline;
    private int relationShip;
    private boolean isBlacklist;

    public SearchUserEntity(JSONObject json){
        super(json);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order here (isOnline, relationShip, isBlacklist) must match the read order in
        // the Parcel constructor.
        dest.writeInt(isOnline);
        dest.writeInt(relationShip);
        dest.writeByte((byte) (isBlacklist ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchUserEntity> CREATOR = new Creator<SearchUserEntity>() {
        @Override
        public SearchUserEntity createFromParcel(Parcel in) {
            return new SearchUserEntity(in);
        }

        @Override
        public SearchUserEntity[] newArray(int size) {
            return new SearchUserEntity[size];
        }
    };

    protected SearchUserEntity(Parcel in){
        super(in);
        isOnline = in.readInt();
        relationShip = in.readInt();
        isBlacklist = in.readByte() != 0;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if(null != jsonObject){
            // Missing keys default to 0. With a null object, the three fields keep their Java
            // defaults.
            isOnline = jsonObject.optInt("isOnline", 0);
            relationShip = jsonObject.optInt("relationShip", 0);
            // Only the exact value 1 counts as blacklisted. For example, 2 or -1 both give false.
            isBlacklist = 1 == jsonObject.optInt("isBlacklist", 0);
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull();
    }

    public int getIsOnline() {
        return isOnline;
    }

    public boolean isOnline(){
        // True only when the raw code is 1. For example, a raw value of 2 reads as offline here,
        // while getIsOnline still returns 2.
        return isOnline == 1;
    }

    public int getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(int relationShip) {
        this.relationShip = relationShip;
    }

    public boolean isBlacklist() {
        return isBlacklist;
    }

    public void setBlacklist(boolean blacklist) {
        isBlacklist = blacklist;
    }
}
