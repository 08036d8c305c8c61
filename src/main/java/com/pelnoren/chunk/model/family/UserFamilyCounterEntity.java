/*
 * Holds a family's weekly and total active scores, its member count and a recent-activity value.
 * These are read from flat JSON keys and written to a Parcel as two longs followed by two ints. A
 * null json resets every counter to zero, and the no-argument constructor gives the same all-zero
 * state. assertSelfNonNull treats a family with no members as invalid.
 */
package com.pelnoren.chunk.model.family;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class UserFamilyCounterEntity implements IEntity, Parcelable {

    private long activeScoreOfWeek;

    private long activeScoreOfTotal;

    private int memberNum;

    private int recentActivity;

    public UserFamilyCounterEntity(JSONObject json) {
        initSelf(json);
    }

    public UserFamilyCounterEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.activeScoreOfWeek);
        dest.writeLong(this.activeScoreOfTotal);
        dest.writeInt(this.memberNum);
        dest.writeInt(this.recentActivity);
    }

    /**
     * Because initSelf is public through IEntity, calling it again with null on a filled instance
     * clears all four counters.
     */
    @Override
    public void initSelf(JSONObject json) {
        if(null != json){
            activeScoreOfWeek = json.optLong("activeScoreOfWeek", 0L);
            activeScoreOfTotal = json.optLong("activeScoreOfTotal", 0L);
            memberNum = json.optInt("memberNum", 0);
            recentActivity = json.optInt("recentActivity", 0);
        }else {
            activeScoreOfWeek = 0L;
            activeScoreOfTotal = 0L;
            memberNum = 0;
            recentActivity = 0;
        }
    }

    /**
     * A missing "memberNum" key leaves memberNum at 0, so the check returns false even when the
     * scores are non-zero.
     */
    @Override
    public boolean assertSelfNonNull() {
        return memberNum > 0;
    }

    public long getActiveScoreOfWeek() {
        return activeScoreOfWeek;
    }

    public long getActiveScoreOfTotal() {
        return activeScoreOfTotal;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public int getRecentActivity() {
        return recentActivity;
    }

    /**
     * Must read in the writeToParcel order: the two longs first, then the two ints.
     */
    protected UserFamilyCounterEntity(Parcel in) {
        this.activeScoreOfWeek = in.readLong();
        this.activeScoreOfTotal = in.readLong();
        this.memberNum = in.readInt();
        this.recentActivity = in.readInt();
    }

    public static final Creator<UserFamilyCounterEntity> CREATOR = new Creator<UserFamilyCounterEntity>() {
        @Override
        public UserFamilyCounterEntity createFromParcel(Parcel source) {
            return new UserFamilyCounterEntity(source);
        }

        @Override
        public UserFamilyCounterEntity[] newArray(int size) {
            return new UserFamilyCounterEntity[size];
        }
    };
}
