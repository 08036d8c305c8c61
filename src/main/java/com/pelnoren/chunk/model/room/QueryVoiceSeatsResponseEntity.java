/*
 * Parses a voice-seat queue query response into a VoiceSeatsUserEntity seat and a
 * StreamConfigEntity stream configuration, and passes both through Parcels as nested Parcelables.
 * The object counts as valid only when both parts exist and each passes its own assertSelfNonNull.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 查询排麦队列返回解析bean
 */
public class QueryVoiceSeatsResponseEntity implements IEntity,Parcelable{
    private VoiceSeatsUserEntity seat;
    private StreamConfigEntity streamConfig;

    public QueryVoiceSeatsResponseEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Both parts are always constructed for a non-null response, even when their keys are
            // missing, so validity then depends on the nested checks rather than on null.
            seat = new VoiceSeatsUserEntity(jsonObject.optJSONObject("seat"));
            streamConfig = new StreamConfigEntity(jsonObject.optJSONObject("streamConfig"));
        } else {
            seat = null;
            streamConfig = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return seat != null && seat.assertSelfNonNull() && streamConfig != null && streamConfig.assertSelfNonNull();
    }

    public VoiceSeatsUserEntity getSeat() {
        return seat;
    }

    public StreamConfigEntity getStreamConfig() {
        return streamConfig;
    }



    protected QueryVoiceSeatsResponseEntity(Parcel in) {
        // Each nested object is read with its own class loader, in the order writeToParcel writes
        // them: seat, then streamConfig.
        seat = in.readParcelable(VoiceSeatsUserEntity.class.getClassLoader());
        streamConfig = in.readParcelable(StreamConfigEntity.class.getClassLoader());
    }

    public static final Creator<QueryVoiceSeatsResponseEntity> CREATOR = new Creator<QueryVoiceSeatsResponseEntity>() {
        @Override
        public QueryVoiceSeatsResponseEntity createFromParcel(Parcel in) {
            return new QueryVoiceSeatsResponseEntity(in);
        }

        @Override
        public QueryVoiceSeatsResponseEntity[] newArray(int size) {
            return new QueryVoiceSeatsResponseEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(seat, flags);
        dest.writeParcelable(streamConfig, flags);
    }

}
