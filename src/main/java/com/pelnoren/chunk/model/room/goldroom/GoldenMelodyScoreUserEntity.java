/*
 * A user entity that adds a total score, read from JSON or a parcel. It is valid only when the
 * base user checks pass and the score is not negative.
 */
package com.pelnoren.chunk.model.room.goldroom;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

public class GoldenMelodyScoreUserEntity extends BaseUserEntity {

    private int totalScore;

    public GoldenMelodyScoreUserEntity(JSONObject jsonObject) {
        super(jsonObject);
    }


    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if (jsonObject != null) {
            // A missing score becomes -1, so assertSelfNonNull fails. A score of 0 passes.
            totalScore = jsonObject.optInt("totalScore", -1);
        } else {
            totalScore = -1;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // The base user checks run first. A user that fails them is invalid whatever the score.
        return super.assertSelfNonNull() &&
                totalScore >= 0;
    }

    public int getTotalScore() {
        return totalScore;
    }

    protected GoldenMelodyScoreUserEntity(Parcel in) {
        super(in);
        // Read after super(in), in the same order writeToParcel writes it.
        totalScore = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Appended after the superclass data. The parcel constructor depends on that order.
        dest.writeInt(totalScore);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GoldenMelodyScoreUserEntity> CREATOR = new Parcelable.Creator<GoldenMelodyScoreUserEntity>() {
        @Override
        public GoldenMelodyScoreUserEntity createFromParcel(Parcel in) {
            return new GoldenMelodyScoreUserEntity(in);
        }

        @Override
        public GoldenMelodyScoreUserEntity[] newArray(int size) {
            return new GoldenMelodyScoreUserEntity[size];
        }
    };
}
