/*
 * Holds three integer notice flags read straight from the JSON object passed in, and moves them
 * through Android parcels. The values are written and read in one fixed order: roomInvite,
 * roomCollect, feedRank. writeToParcel, the parcel constructor and readFromParcel all have to
 * share that order.
 */
package com.pelnoren.chunk.model.room.notice;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AssistantNoticeSetting implements Parcelable {

    int roomInvite;
    int roomCollect;
    int feedRank;

    /**
     * The argument is read as it is, without looking into any nested key. With a null argument all
     * three flags stay zero, and each missing key also yields zero, so {"roomCollect":1} gives 0,
     * 1, 0.
     */
    public AssistantNoticeSetting(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject assistantUser = jsonObject;
            if (assistantUser != null) {
                roomInvite = assistantUser.optInt("roomInvite");
                roomCollect = assistantUser.optInt("roomCollect");
                feedRank = assistantUser.optInt("feedRank");
            }
        }
    }

    public int getRoomInvite() {
        return roomInvite;
    }

    public int getRoomCollect() {
        return roomCollect;
    }

    public int getFeedRank() {
        return feedRank;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.roomInvite);
        dest.writeInt(this.roomCollect);
        dest.writeInt(this.feedRank);
    }

    public void readFromParcel(Parcel source) {
        this.roomInvite = source.readInt();
        this.roomCollect = source.readInt();
        this.feedRank = source.readInt();
    }

    public AssistantNoticeSetting() {
    }

    /**
     * Reads in the same order writeToParcel wrote. Changing one side alone shifts every later
     * value.
     */
    protected AssistantNoticeSetting(Parcel in) {
        this.roomInvite = in.readInt();
        this.roomCollect = in.readInt();
        this.feedRank = in.readInt();
    }

    public static final Parcelable.Creator<AssistantNoticeSetting> CREATOR = new Parcelable.Creator<AssistantNoticeSetting>() {
        @Override
        public AssistantNoticeSetting createFromParcel(Parcel source) {
            return new AssistantNoticeSetting(source);
        }

        @Override
        public AssistantNoticeSetting[] newArray(int size) {
            return new AssistantNoticeSetting[size];
        }
    };
}
