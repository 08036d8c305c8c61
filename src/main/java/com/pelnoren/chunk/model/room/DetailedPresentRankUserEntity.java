/*
 * Extends the base user entity with ranking figures parsed from JSON: a consumed kd count, a charm
 * count and a deprecated rank. It also holds an optional pendant decoration and a beginner flag.
 * Parceling carries only the parent fields and the three numbers, so pendant comes back null and
 * the beginner flag comes back false after a parcel round trip. A lazily created shared instance,
 * built with the empty constructor, is offered through buildFancied.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DetailedPresentRankUserEntity extends BaseUserEntity implements Parcelable {
    private long kdNum;
    private long charmNum;
    @Deprecated
    private int rank;
    private DecorationEntity pendant;

    /**
     * Declared volatile so the double-checked creation in buildFancied hands other threads a fully
     * built instance.
     */
    private static volatile DetailedPresentRankUserEntity mFanciedInstance;

    private boolean isSongquizBeginner;

    /**
     * Leaves every field at its default; buildFancied creates its shared instance with it.
     */
    protected DetailedPresentRankUserEntity() {
    }

    public DetailedPresentRankUserEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Must read in the order writeToParcel writes: parent fields first, then kdNum, charmNum and
     * rank.
     */
    protected DetailedPresentRankUserEntity(Parcel in) {
        super(in);
        this.kdNum = in.readLong();
        this.charmNum = in.readLong();
        this.rank = in.readInt();
    }

    /**
     * Returns the same instance on every call and creates it on the first one. The second null
     * check inside the lock stops two racing threads from each creating an instance.
     */
    public static DetailedPresentRankUserEntity buildFancied() {
        if (mFanciedInstance == null) {
            synchronized (DetailedPresentRankUserEntity.class) {
                if (mFanciedInstance == null) {
                    mFanciedInstance = new DetailedPresentRankUserEntity();
                }
            }
        }
        return mFanciedInstance;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if (jsonObject != null) {
            kdNum = jsonObject.optLong("kdNum", 0);
            charmNum = jsonObject.optLong("charmNum", 0);
            rank = jsonObject.optInt("rank", 0);
            // pendant is set only when both "decorations" and its "pendant" key exist; otherwise
            // any earlier value stays. A null pendant value yields a DecorationEntity whose fields
            // are all defaults.
            if (jsonObject.has("decorations")) {
                JSONObject decorations = jsonObject.optJSONObject("decorations");
                if (decorations != null && decorations.has("pendant")) {
                    pendant = new DecorationEntity(decorations.optJSONObject("pendant"));
                }
            }
            // Only a songquizTitle of exactly 1 marks a beginner; 0, 2 or a missing key give
            // false.
            isSongquizBeginner = jsonObject.optInt("songquizTitle", 0) == 1;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull();
    }

    public long getCharmNum() {
        return charmNum;
    }

    public long getConsumedKdNum() {
        return kdNum;
    }

    @Deprecated
    public int getRank() {
        return rank;
    }

    public DecorationEntity getPendant() {
        return pendant;
    }

    public boolean isSongquizBeginner() {
        return isSongquizBeginner;
    }
    public static final Creator<DetailedPresentRankUserEntity> CREATOR = new Creator<DetailedPresentRankUserEntity>() {
        @Override
        public DetailedPresentRankUserEntity createFromParcel(Parcel in) {
            return new DetailedPresentRankUserEntity(in);
        }

        @Override
        public DetailedPresentRankUserEntity[] newArray(int size) {
            return new DetailedPresentRankUserEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.kdNum);
        dest.writeLong(this.charmNum);
        dest.writeInt(this.rank);
    }
}
