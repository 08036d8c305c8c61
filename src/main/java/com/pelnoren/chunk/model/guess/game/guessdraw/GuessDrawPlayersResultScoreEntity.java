/*
 * Holds a reason code and score for a draw-and-guess player's reward or penalty total, parsed from
 * JSON by classes in this package or restored from a Parcel in the order reason, score.
 */
package com.pelnoren.chunk.model.guess.game.guessdraw;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 你画我猜之成员的奖惩分数总和
 */
public class GuessDrawPlayersResultScoreEntity implements IEntity, Parcelable {
    private int reason;
    private int score;


    GuessDrawPlayersResultScoreEntity(JSONObject object) {
        initSelf(object);
    }

    protected GuessDrawPlayersResultScoreEntity(Parcel in) {
        reason = in.readInt();
        score = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(reason);
        dest.writeInt(score);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GuessDrawPlayersResultScoreEntity> CREATOR = new Creator<GuessDrawPlayersResultScoreEntity>() {
        @Override
        public GuessDrawPlayersResultScoreEntity createFromParcel(Parcel in) {
            return new GuessDrawPlayersResultScoreEntity(in);
        }

        @Override
        public GuessDrawPlayersResultScoreEntity[] newArray(int size) {
            return new GuessDrawPlayersResultScoreEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject object) {
        if (object != null) {
            reason = object.optInt("reason");
            score = object.optInt("score");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only when both values are nonzero: reason 2 with score 0, or a missing key read as
        // 0, makes it false, so a zero score fails this check even with a reason.
        return reason != 0 && score != 0;
    }

    public int getReason() {
        return reason;
    }

    public int getScore() {
        return score;
    }


}
