/*
 * Holds one player's result for the end-of-game screen of the draw-and-guess game: user, pendant,
 * score, champion flag, rank and medal. It can be built from JSON, from just a user, or from a
 * Parcel, and writeToParcel writes fields in the same order the Parcel constructor reads them.
 */
package com.pelnoren.chunk.model.guess.game.guessdraw;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * “你画我猜”结算界面之对战双方
 */
public class GuessDrawFinishedUserEntity implements IEntity, Parcelable{
    private BaseUserEntity user;
    private String pendant;//挂件
    private int score;
    private int isChampion;//是否为冠军
    private int rank;//排名
    private SimpleMedalWallEntity medal;
    public GuessDrawFinishedUserEntity(JSONObject object){
        initSelf(object);
    }
    /**
     * Sets only the user; pendant and medal stay null and the numbers stay 0, so isChampion is
     * false.
     */
    public GuessDrawFinishedUserEntity(BaseUserEntity user){
        this.user = user;
    }
    /**
     * Reads in the exact order writeToParcel writes: user, pendant, score, isChampion, rank,
     * medal; changing one side alone misaligns every later field.
     */
    protected GuessDrawFinishedUserEntity(Parcel in) {
        user = in.readParcelable(BaseUserEntity.class.getClassLoader());
        pendant = in.readString();
        score = in.readInt();
        isChampion = in.readInt();
        rank = in.readInt();
        medal = in.readParcelable(SimpleMedalWallEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeString(pendant);
        dest.writeInt(score);
        dest.writeInt(isChampion);
        dest.writeInt(rank);
        dest.writeParcelable(medal, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GuessDrawFinishedUserEntity> CREATOR = new Creator<GuessDrawFinishedUserEntity>() {
        @Override
        public GuessDrawFinishedUserEntity createFromParcel(Parcel in) {
            return new GuessDrawFinishedUserEntity(in);
        }

        @Override
        public GuessDrawFinishedUserEntity[] newArray(int size) {
            return new GuessDrawFinishedUserEntity[size];
        }
    };
    @Override
    public void initSelf(JSONObject object) {
        if (object != null){
            // user is always created for a non-null object, even when "user" is absent, and that
            // is what assertSelfNonNull checks; medal is set only when a "medal" object is
            // present.
            user = new BaseUserEntity(object.optJSONObject("user"));
            pendant = object.optString("pendant");
            score = object.optInt("score");
            isChampion = object.optInt("isChampion");
            rank = object.optInt("rank");
            JSONObject medalObj = object.optJSONObject("medal");
            if (medalObj != null) {
                medal = new SimpleMedalWallEntity(medalObj);
            }
        }
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public String getPendant() {
        return pendant;
    }

    public int getScore() {
        return score;
    }

    /**
     * True only for the value 1.
     */
    public boolean isChampion() {
        return isChampion == 1;
    }

    public int getRank() {
        return rank;
    }

    public SimpleMedalWallEntity getMedal() {
        return medal;
    }

    @Override
    public boolean assertSelfNonNull() {
        return user!=null;
    }
}
