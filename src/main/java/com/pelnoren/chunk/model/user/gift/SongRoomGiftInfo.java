/*
 * Holds one song room gift record: a task id, a song name, an amount and a creation time. It is
 * built from JSON, where a null object leaves all fields unset, and it can be passed on as a
 * Parcelable.
 */
package com.pelnoren.chunk.model.user.gift;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 描述 唱歌房礼物记录信息
 *
 */

public class SongRoomGiftInfo implements Parcelable {

    private String taskId;//   海报ID
    private String accompanyName;//    歌曲名称
    private int kdNum;//    	喇叭数
    private long createTime;//    创建时间

    /**
     * Reads the four fields with the same order and types that writeToParcel uses. Reordering
     * either side without the other mixes up the values, for example by reading kdNum where
     * accompanyName was written.
     */
    protected SongRoomGiftInfo(Parcel in) {
        taskId = in.readString();
        accompanyName = in.readString();
        kdNum = in.readInt();
        createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeString(accompanyName);
        dest.writeInt(kdNum);
        dest.writeLong(createTime);
    }

    public static final Creator<SongRoomGiftInfo> CREATOR = new Creator<SongRoomGiftInfo>() {
        @Override
        public SongRoomGiftInfo createFromParcel(Parcel in) {
            return new SongRoomGiftInfo(in);
        }

        @Override
        public SongRoomGiftInfo[] newArray(int size) {
            return new SongRoomGiftInfo[size];
        }
    };

    public String getTaskId() {
        return taskId;
    }

    public String getAccompanyName() {
        return accompanyName;
    }

    public int getKdNum() {
        return kdNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Missing string keys become empty strings through optString, and missing numbers become 0.
     */
    public SongRoomGiftInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            taskId = jsonObject.optString("taskId");
            accompanyName = jsonObject.optString("accompanyName");
            kdNum = jsonObject.optInt("kdNum");
            createTime = jsonObject.optLong("createTime");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
