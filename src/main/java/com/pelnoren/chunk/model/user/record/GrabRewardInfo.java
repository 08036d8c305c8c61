/*
 * Holds one grab reward entry (id, title, description, state, kd amount), built from JSON or a
 * Parcel. Only state can change after construction. GrabSpecialRewardInfo extends it and appends
 * its own data after these fields in the parcel.
 */
package com.pelnoren.chunk.model.user.record;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GrabRewardInfo implements Parcelable {
    private final int rewardId;
    private final String title;
    private final String description;
    /**
     * Not final, unlike the other fields, because setState updates it after construction.
     */
    private int state;
    private final int kd;

    /**
     * rewardJson must be non-null, since its methods are called directly. Missing keys give 0 for
     * numbers and "" for strings.
     */
    public GrabRewardInfo(JSONObject rewardJson) {
        rewardId = rewardJson.optInt("rewardId");
        title = rewardJson.optString("title");
        description = rewardJson.optString("description");
        state = rewardJson.optInt("state");
        kd = rewardJson.optInt("kd");
    }

    /**
     * Order must match writeToParcel. Subclasses call this first and then read their own fields.
     */
    protected GrabRewardInfo(Parcel in) {
        rewardId = in.readInt();
        title = in.readString();
        description = in.readString();
        state = in.readInt();
        kd = in.readInt();
    }

    public static final Creator<GrabRewardInfo> CREATOR = new Creator<GrabRewardInfo>() {
        @Override
        public GrabRewardInfo createFromParcel(Parcel in) {
            return new GrabRewardInfo(in);
        }

        @Override
        public GrabRewardInfo[] newArray(int size) {
            return new GrabRewardInfo[size];
        }
    };

    public int getRewardId() {
        return rewardId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getState() {
        return state;
    }

    /**
     * Lets callers change the state locally without rebuilding the entry.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getKd() {
        return kd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A subclass writes its extra fields after these five, so this order is part of the
        // subclass parcel format.
        dest.writeInt(rewardId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(state);
        dest.writeInt(kd);
    }
}
