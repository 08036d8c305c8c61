/*
 * A room member that extends MembersUserEntity with a pass count, a highest score and a refreshed
 * flag. It can be built from JSON, from given values or from a parcel. update merges in a newer
 * copy of the same member: counters are overwritten when the base data changed, and otherwise can
 * only go up.
 */
package com.pelnoren.chunk.model.room.goldroom;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MembersUserEntity;

import org.json.JSONObject;

public class GoldenMelodyRoomMembersUserEntity extends MembersUserEntity implements Parcelable {

    private int grabPassedTimes;
    private int highestScore;

    /**
     * Not written to the parcel, so a copy made from a parcel starts with false.
     */
    private boolean isScoreRefreshed;

    public GoldenMelodyRoomMembersUserEntity(JSONObject jsonObject){
        super(jsonObject);
    }

    /**
     * The refreshed flag starts false here.
     */
    public GoldenMelodyRoomMembersUserEntity(BaseUserEntity user,long leaveTime,int grabPassedTimes, int highestScore){
        super(user,leaveTime);
        this.grabPassedTimes = grabPassedTimes;
        this.highestScore = highestScore;
    }

    protected GoldenMelodyRoomMembersUserEntity(Parcel in) {
        // The subclass fields are read after super(in), matching writeToParcel, which writes the
        // superclass data first.
        super(in);
        grabPassedTimes = in.readInt();
        highestScore = in.readInt();
    }

    /**
     * Only this flag's accessors are synchronized. The counters have no locking.
     */
    public synchronized boolean isScoreRefreshed() {
        return isScoreRefreshed;
    }

    public synchronized void setScoreRefreshed(boolean scoreRefreshed) {
        isScoreRefreshed = scoreRefreshed;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // Base fields are set first. Missing counters then default to 0, so a member with no
        // scores reads as 0 passes and score 0.
        super.initSelf(jsonObject);
        if(jsonObject != null){
            grabPassedTimes = jsonObject.optInt("grabPassedTimes", 0);
            highestScore = jsonObject.optInt("highestScore", 0);
        }else{
            grabPassedTimes = 0;
            highestScore = 0;
        }
    }


    public int getGrabPassedTimes() {
        return grabPassedTimes;
    }

    public int getHighestScore() {
        return highestScore;
    }

    // Returns true if the base data changed or the highest score went up
    public boolean update(GoldenMelodyRoomMembersUserEntity other) {
        // A null argument changes nothing and returns false.
        if(other == null){
            return false;
        }
        boolean result = false;
        // If super.update reports a change, both counters are copied from other even when they are
        // lower, and the result is true. Otherwise each counter only rises. For example, this = 3
        // passes / score 80 and other = 2 / 90 with no base change gives 3 passes, score 90, and
        // true.
        boolean superResult = super.update(other);
        if (superResult) {
            this.grabPassedTimes = other.grabPassedTimes;
        } else if (other.grabPassedTimes > this.grabPassedTimes) {
            this.grabPassedTimes = other.grabPassedTimes;
            result = true;
        }
        if (superResult) {
            this.highestScore = other.highestScore;
            result = true;
        } else if (other.highestScore > this.highestScore) {
            this.highestScore = other.highestScore;
            result = true;
        }
        // The flag is OR'd in, so a true value stays true through later updates. The flag does not
        // affect the returned result.
        isScoreRefreshed |= other.isScoreRefreshed;
        return result;
    }

    /**
     * Resets only the two counters. Base data and the refreshed flag are untouched.
     */
    public void clear() {
        this.grabPassedTimes = 0;
        this.highestScore = 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        // Written after the superclass data, in the same order the parcel constructor reads it.
        dest.writeInt(grabPassedTimes);
        dest.writeInt(highestScore);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GoldenMelodyRoomMembersUserEntity> CREATOR = new Creator<GoldenMelodyRoomMembersUserEntity>() {
        @Override
        public GoldenMelodyRoomMembersUserEntity createFromParcel(Parcel in) {
            return new GoldenMelodyRoomMembersUserEntity(in);
        }

        @Override
        public GoldenMelodyRoomMembersUserEntity[] newArray(int size) {
            return new GoldenMelodyRoomMembersUserEntity[size];
        }
    };
}
