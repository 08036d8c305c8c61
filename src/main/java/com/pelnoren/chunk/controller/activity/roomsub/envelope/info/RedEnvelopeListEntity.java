/*
 * Holds one entry of a red envelope list: its id, creation time, an integer status and the posting
 * user. initSelf fills it from JSON, and the Parcelable pair copies it across components; the
 * write order and read order of that pair must stay identical.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class RedEnvelopeListEntity implements Parcelable, IEntity {

    private long redPacketId;
    private long createTime;
    private int status;
    private BaseUserEntity userEntity;

    public RedEnvelopeListEntity() {
    }


    /**
     * The field order here mirrors writeToParcel: id, time, status, then the user.
     */
    protected RedEnvelopeListEntity(Parcel in) {
        redPacketId = in.readLong();
        createTime = in.readLong();
        status = in.readInt();
        userEntity = in.readParcelable(BaseUserEntity.class.getClassLoader());
    }

    public static final Creator<RedEnvelopeListEntity> CREATOR = new Creator<RedEnvelopeListEntity>() {
        @Override
        public RedEnvelopeListEntity createFromParcel(Parcel in) {
            return new RedEnvelopeListEntity(in);
        }

        @Override
        public RedEnvelopeListEntity[] newArray(int size) {
            return new RedEnvelopeListEntity[size];
        }
    };

    public long getRedPacketId() {
        return redPacketId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }

    public BaseUserEntity getUserEntity() {
        return userEntity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(redPacketId);
        dest.writeLong(createTime);
        dest.writeInt(status);
        dest.writeParcelable(userEntity, flags);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // The JSON key is spelled with a lowercase p; a missing key leaves the id at 0.
            redPacketId = jsonObject.optLong("redpacketId");
            createTime = jsonObject.optLong("createTime");
            status = jsonObject.optInt("status");
            // The user is built even when "user" is missing, so assertSelfNonNull returns true
            // after any call with a non-null object.
            userEntity = new BaseUserEntity(jsonObject.optJSONObject("user"));
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return userEntity != null;
    }
}
