/*
 * Represents a user sitting on a voice seat: the base user fields plus the seat id, interaction
 * type and creation time. VoiceSeatsResponseEntity keeps only the instances whose
 * assertSelfNonNull holds, and lists of them travel through a Parcel via CREATOR.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VoiceSeatsUserEntity extends BaseUserEntity implements Parcelable {

    private String seatId;
    private String interactType;
    private long createTime;

    public VoiceSeatsUserEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    protected VoiceSeatsUserEntity(Parcel in) {
        super(in);
        // The read order is seatId, createTime, interactType. This differs from the field order
        // but must match writeToParcel.
        seatId = in.readString();
        createTime = in.readLong();
        interactType = in.readString();
    }

    public static final Creator<VoiceSeatsUserEntity> CREATOR = new Creator<VoiceSeatsUserEntity>() {
        @Override
        public VoiceSeatsUserEntity createFromParcel(Parcel in) {
            return new VoiceSeatsUserEntity(in);
        }

        @Override
        public VoiceSeatsUserEntity[] newArray(int size) {
            return new VoiceSeatsUserEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if (jsonObject != null) {
            // optString returns an empty string for a missing key, so seatId and interactType are
            // null only after initSelf(null). createTime is not touched in that branch.
            seatId = jsonObject.optString("seatId");
            createTime = jsonObject.optLong("createTime");
            interactType = jsonObject.optString("interactType");
        } else {
            seatId = null;
            interactType = null;
        }
    }


    @Override
    public boolean assertSelfNonNull() {
        // Any JSON object therefore passes these two checks, and the result depends on the base
        // class.
        return seatId != null && interactType != null && super.assertSelfNonNull();
    }

    public String getSeatId() {
        return seatId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getInteractType() {
        return interactType;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(seatId);
        dest.writeLong(createTime);
        dest.writeString(interactType);
    }
}
