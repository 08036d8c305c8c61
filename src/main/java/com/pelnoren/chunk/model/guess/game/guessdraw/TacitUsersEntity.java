/*
 * Holds one pair on the draw-and-guess rapport leaderboard: a round count and, for the left and
 * right players, user, pendant and medal. It is parsed from JSON with each side read from its own
 * nested object, or restored from a Parcel; assertSelfNonNull accepts it only when both sides
 * parsed and round is positive.
 */
package com.pelnoren.chunk.model.guess.game.guessdraw;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 你画我猜默契排行榜实体类
 */
public class TacitUsersEntity implements IEntity, Parcelable {
    private int round;          //轮次
    private BaseUserEntity left;//左用户
    private String leftPendant;//左用户挂件
    private BaseUserEntity right;
    private String rightPendant;//右用户挂件
    private SimpleMedalWallEntity leftMedal;
    private SimpleMedalWallEntity rightMedal;

    public TacitUsersEntity(JSONObject object) {
        initSelf(object);
    }

    /**
     * Pendant strings are parcelled after the medals, so leftPendant and rightPendant are
     * restored on unparcelling.
     */
    protected TacitUsersEntity(Parcel in) {
        round = in.readInt();
        left = in.readParcelable(BaseUserEntity.class.getClassLoader());
        right = in.readParcelable(BaseUserEntity.class.getClassLoader());
        leftMedal = in.readParcelable(SimpleMedalWallEntity.class.getClassLoader());
        rightMedal = in.readParcelable(SimpleMedalWallEntity.class.getClassLoader());
        leftPendant = in.readString();
        rightPendant = in.readString();
    }

    /**
     * Write order round, left, right, leftMedal, rightMedal, leftPendant, rightPendant must
     * match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(round);
        // Users and medals go through writeParcelable, which also records their class, so the
        // Parcel constructor must pass a class loader when reading each of them.
        dest.writeParcelable(left, flags);
        dest.writeParcelable(right, flags);
        dest.writeParcelable(leftMedal, flags);
        dest.writeParcelable(rightMedal, flags);
        dest.writeString(leftPendant);
        dest.writeString(rightPendant);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TacitUsersEntity> CREATOR = new Creator<TacitUsersEntity>() {
        @Override
        public TacitUsersEntity createFromParcel(Parcel in) {
            return new TacitUsersEntity(in);
        }

        @Override
        public TacitUsersEntity[] newArray(int size) {
            return new TacitUsersEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject object) {
        if (object != null) {
            round = object.optInt("round");
            // Each side's user, pendant and medal all come from the same nested object; when a
            // side is missing, all three of its fields stay null.
            JSONObject leftObj = object.optJSONObject("left");
            if (leftObj != null) {
                left = new BaseUserEntity(leftObj);
                leftPendant = leftObj.optString("pendant");
                // The medal is created whenever the side exists, even with no "medal" key, so
                // leftMedal and rightMedal are null only when the whole side is absent.
                leftMedal = new SimpleMedalWallEntity(leftObj.optJSONObject("medal"));
            }
            JSONObject rightObj = object.optJSONObject("right");
            if (rightObj != null) {
                right = new BaseUserEntity(rightObj);
                rightPendant = rightObj.optString("pendant");
                rightMedal = new SimpleMedalWallEntity(rightObj.optJSONObject("medal"));
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Example: round 0, or a response without "right", fails even if the other fields parsed;
        // a missing "round" reads as 0.
        return left != null && right != null
                && round > 0;
    }

    public int getRound() {
        return round;
    }

    public BaseUserEntity getLeft() {
        return left;
    }

    public String getLeftPendant() {
        return leftPendant;
    }

    public BaseUserEntity getRight() {
        return right;
    }

    public String getRightPendant() {
        return rightPendant;
    }

    public SimpleMedalWallEntity getLeftMedal() {
        return leftMedal;
    }

    public SimpleMedalWallEntity getRightMedal() {
        return rightMedal;
    }
}
