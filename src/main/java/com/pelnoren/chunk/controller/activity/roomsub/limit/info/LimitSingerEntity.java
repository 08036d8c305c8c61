/*
 * Describes a singer in a room's restriction lists, with an id, a name, an avatar and a select
 * flag used for marking. initSelf reads the id, name and avatar from JSON. hasExist compares two
 * singers by id and marks both selected when they match. The Parcel pair carries all four fields,
 * including the flag.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class LimitSingerEntity implements IEntity , Parcelable {

    private int singerId;
    private String singerName;
    private String singerAvatar;
    private boolean select;
    public LimitSingerEntity(int singerId, String singerName, String singerAvatar) {
        this.singerId = singerId;
        this.singerName = singerName;
        this.singerAvatar = singerAvatar;
        this.select = false ;
    }

    public LimitSingerEntity() {
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // Expects a non-null object; the select flag is not touched here, so it keeps whatever
        // value it had.
        singerId = jsonObject.optInt("singerId") ;
        singerName = jsonObject.optString("name") ;
        singerAvatar = jsonObject.optString("avatar") ;
    }

    /**
     * Matching is by id only; names and avatars are ignored. On a match both this singer and the
     * argument are set selected, and a mismatch changes neither. For example, ids 7 and 7 mark
     * both and return true, while ids 7 and 8 return false.
     */
    public boolean hasExist(LimitSingerEntity singerEntity){
        if(singerEntity.singerId == singerId){
            singerEntity.select = true ;
            select = true ;
            return true ;
        }
        return false ;
    }
    @Override
    public boolean assertSelfNonNull() {
        // optString yields an empty string rather than null for a missing key, so after initSelf
        // this check reduces to singerId != 0.
        return singerId != 0  && singerName != null ;
    }

    public int getSingerId() {
        return singerId;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getSingerAvatar() {
        return singerAvatar;
    }
    protected LimitSingerEntity(Parcel in) {
        singerId = in.readInt();
        singerName = in.readString();
        singerAvatar = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false.
        select = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(singerId);
        dest.writeString(singerName);
        dest.writeString(singerAvatar);
        dest.writeByte((byte) (select ? 1 : 0));
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LimitSingerEntity> CREATOR = new Creator<LimitSingerEntity>() {
        @Override
        public LimitSingerEntity createFromParcel(Parcel in) {
            return new LimitSingerEntity(in);
        }

        @Override
        public LimitSingerEntity[] newArray(int size) {
            return new LimitSingerEntity[size];
        }
    };
}
