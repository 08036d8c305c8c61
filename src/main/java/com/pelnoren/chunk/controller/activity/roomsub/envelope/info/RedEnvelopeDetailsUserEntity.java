/*
 * Holds one user's row in a red envelope's detail list: a user, an integer kd, a creation time and
 * a luck flag. initSelf fills the row from a JSON object. The Parcel constructor and writeToParcel
 * copy the same four fields in the same order, so the row can pass between Android components.
 * assertSelfNonNull reports whether a user was set.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class RedEnvelopeDetailsUserEntity implements Parcelable , IEntity {

    private BaseUserEntity userEntity ;
    private int kd;
    private long createTime;
    private int isLuck ;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering one side without
     * the other puts values into the wrong fields.
     */
    protected RedEnvelopeDetailsUserEntity(Parcel in) {
        userEntity = in.readParcelable(BaseUserEntity.class.getClassLoader());
        kd = in.readInt();
        createTime = in.readLong();
        isLuck = in.readInt();
    }
    public RedEnvelopeDetailsUserEntity() {
    }

    public static final Creator<RedEnvelopeDetailsUserEntity> CREATOR = new Creator<RedEnvelopeDetailsUserEntity>() {
        @Override
        public RedEnvelopeDetailsUserEntity createFromParcel(Parcel in) {
            return new RedEnvelopeDetailsUserEntity(in);
        }

        @Override
        public RedEnvelopeDetailsUserEntity[] newArray(int size) {
            return new RedEnvelopeDetailsUserEntity[size];
        }
    };

    public BaseUserEntity getUserEntity() {
        return userEntity;
    }

    public int getKd() {
        return kd;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getIsLuck() {
        return isLuck;
    }

    /**
     * Only the value 1 counts as lucky; 0, a missing key (read as 0) or any other number gives
     * false.
     */
    public boolean isLuck(){return isLuck == 1 ;}
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userEntity, flags);
        dest.writeInt(kd);
        dest.writeLong(createTime);
        dest.writeInt(isLuck);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if(jsonObject != null){
            userEntity = new BaseUserEntity(jsonObject.optJSONObject("user")) ;
            kd = jsonObject.optInt("kd") ;
            createTime = jsonObject.optLong("createTime") ;
            isLuck = jsonObject.optInt("isLuck") ;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // After initSelf with a non-null object this is always true, because a new BaseUserEntity
        // is built even when "user" is absent; a fresh default instance returns false.
        return userEntity != null ;
    }
}
