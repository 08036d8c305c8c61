/*
 * Holds the result sent when a two-person quick-match duet room ends. The room id and destroy time
 * come from the top-level JSON; the return time, duration, song count and sung songs come from its
 * nested "result" object. The anchor and deputy users are not parsed: callers attach them with
 * setAnchorAndDeputy, and they then travel with the other fields through the Parcel. Validity
 * requires a non-empty room id.
 */
package com.pelnoren.chunk.model.flashroom;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 双人速配对唱房房间结束返回结果
 */
public class FlashDuetResultEntity implements IEntity, Parcelable {
    private String roomId; //房间号
    private long returnTime; //预计返回时间
    private long destroyTime; //房间被销毁时间
    private int duration; //演唱时长
    private int singBeatNum; //演唱曲目个数
    private List<FlashDuetResultSingBeats> singBeats; //演唱的曲目

    //附加字段
    private BaseUserEntity anchor;
    /**
     * Both users stay null after JSON parsing and are filled only by setAnchorAndDeputy.
     */
    private BaseUserEntity deputy;

    public FlashDuetResultEntity(JSONObject obj) {
        initSelf(obj);
    }

    @Override
    public void initSelf(JSONObject obj) {
        if (null != obj) {
            roomId = obj.optString("roomId");
            destroyTime = obj.optLong("destroyTime");
            // Without a "result" object, returnTime, duration and singBeatNum stay 0 and singBeats
            // stays null.
            JSONObject result = obj.optJSONObject("result");
            if (null != result) {
                returnTime = result.optLong("returnTime");
                duration = result.optInt("duration");
                singBeatNum = result.optInt("singBeatNum");
                JSONArray singBeats = result.optJSONArray("singBeats");
                // singBeats is created only for a non-empty array, so a missing or empty array
                // leaves it null rather than an empty list; singBeatNum is read from the JSON and
                // is not derived from the list size.
                if (null != singBeats && singBeats.length() > 0) {
                    this.singBeats = new ArrayList<>();
                    for (int i = 0; i < singBeats.length(); i++) {
                        // optJSONObject returns null for a non-object entry; such an entry is
                        // still added, as an item with beatId 0.
                        FlashDuetResultSingBeats singBeat = new FlashDuetResultSingBeats(singBeats.optJSONObject(i));
                        this.singBeats.add(singBeat);
                    }
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // optString gives an empty string for a missing "roomId", so such input fails this check.
        return !TextUtils.isEmpty(roomId);
    }

    public String getRoomId() {
        return roomId;
    }

    public long getDestroyTime() {
        return destroyTime;
    }

    public long getReturnTime() {
        return returnTime;
    }

    public int getDuration() {
        return duration;
    }

    public int getSingBeatNum() {
        return singBeatNum;
    }

    public List<FlashDuetResultSingBeats> getSingBeats() {
        return singBeats;
    }

    public void setAnchorAndDeputy(BaseUserEntity anchor, BaseUserEntity deputy) {
        this.anchor = anchor;
        this.deputy = deputy;
    }

    public BaseUserEntity getAnchor() {
        return anchor;
    }

    public BaseUserEntity getDeputy() {
        return deputy;
    }

    public static final Creator<FlashDuetResultEntity> CREATOR = new Creator<FlashDuetResultEntity>() {
        @Override
        public FlashDuetResultEntity createFromParcel(Parcel source) {
            return new FlashDuetResultEntity(source);
        }

        @Override
        public FlashDuetResultEntity[] newArray(int size) {
            return new FlashDuetResultEntity[size];
        }
    };

    protected FlashDuetResultEntity(Parcel in) {
        this.roomId = in.readString();
        this.returnTime = in.readLong();
        this.destroyTime = in.readLong();
        this.duration = in.readInt();
        this.singBeatNum = in.readInt();
        // createTypedArrayList returns null when writeTypedList was given null, so a null
        // singBeats survives the round trip.
        this.singBeats = in.createTypedArrayList(FlashDuetResultSingBeats.CREATOR);
        this.anchor = in.readParcelable(BaseUserEntity.class.getClassLoader());
        this.deputy = in.readParcelable(BaseUserEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.roomId);
        dest.writeLong(this.returnTime);
        dest.writeLong(this.destroyTime);
        dest.writeInt(this.duration);
        dest.writeInt(this.singBeatNum);
        dest.writeTypedList(this.singBeats);
        dest.writeParcelable(this.anchor, flags);
        dest.writeParcelable(this.deputy, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
