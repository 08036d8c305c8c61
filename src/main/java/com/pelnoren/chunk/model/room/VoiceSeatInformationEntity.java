/*
 * Wraps the seat and the stream configuration for a mic request, plus a current time value, and
 * carries them between components as a Parcelable. initSelf builds both nested entities from their
 * sub-objects. assertSelfNonNull is true only when both exist and each passes its own check.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 申请上麦信息
 */

public class VoiceSeatInformationEntity implements IEntity, Parcelable {
    /**
     * 流配置
     */
    private StreamConfigEntity streamConfig;
    /**
     * 麦上的座位信息
     */
    private VoiceSeatsUserEntity seat;

    private long currentTime;


    public VoiceSeatInformationEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Both nested entities are created even when their key is missing, receiving null, so
            // validity rests on their own assertSelfNonNull rather than on these fields being
            // null.
            seat = new VoiceSeatsUserEntity(jsonObject.optJSONObject("seat"));
            streamConfig = new StreamConfigEntity(jsonObject.optJSONObject("streamConfig"));

            // A missing currentTime reads as 0.
            currentTime = jsonObject.optLong("currentTime");
        } else {
            // currentTime is not reset here and keeps its earlier value.
            seat = null;
            streamConfig = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return seat != null && seat.assertSelfNonNull() &&
                streamConfig != null && streamConfig.assertSelfNonNull();
    }

    public StreamConfigEntity getStreamConfig() {
        return streamConfig;
    }

    public VoiceSeatsUserEntity getSeat() {
        return seat;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * The read order of seat, stream config and then time must match writeToParcel.
     */
    protected VoiceSeatInformationEntity(Parcel in) {
        seat = in.readParcelable(VoiceSeatsUserEntity.class.getClassLoader());
        streamConfig = in.readParcelable(StreamConfigEntity.class.getClassLoader());
        currentTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(seat, flags);
        dest.writeParcelable(streamConfig, flags);
        dest.writeLong(currentTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VoiceSeatInformationEntity> CREATOR = new Creator<VoiceSeatInformationEntity>() {
        @Override
        public VoiceSeatInformationEntity createFromParcel(Parcel in) {
            return new VoiceSeatInformationEntity(in);
        }

        @Override
        public VoiceSeatInformationEntity[] newArray(int size) {
            return new VoiceSeatInformationEntity[size];
        }
    };

}
