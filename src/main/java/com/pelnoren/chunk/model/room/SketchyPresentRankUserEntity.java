/*
 * Represents a user in the ranking of gifts sent today. It adds a rank to the base user data and
 * provides a lazily created shared default instance. Parsing, validation and parcelling run the
 * base user's logic first and then handle rank.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description  :今日送出礼物排行榜实体类
 */
public class SketchyPresentRankUserEntity extends BaseUserEntity implements Parcelable{

    public static final Creator<SketchyPresentRankUserEntity> CREATOR = new Creator<SketchyPresentRankUserEntity>() {
        @Override
        public SketchyPresentRankUserEntity createFromParcel(Parcel source) {
            return new SketchyPresentRankUserEntity(source);
        }

        @Override
        public SketchyPresentRankUserEntity[] newArray(int size) {
            return new SketchyPresentRankUserEntity[size];
        }
    };

    @Deprecated
    private int rank;

    /**
     * volatile so that the double-checked creation in buildFancied publishes a fully built
     * instance to other threads.
     */
    private static volatile SketchyPresentRankUserEntity mFanciedInstance;

    protected SketchyPresentRankUserEntity() {
        super();
    }

    public SketchyPresentRankUserEntity(JSONObject dataObject) {
        super(dataObject);
    }

    public SketchyPresentRankUserEntity(String jsonString) throws JSONException {
        super(jsonString);
    }

    public SketchyPresentRankUserEntity(int userId, String nick, String icon, int gender, int age, long exp, int rank, long session, int followNumber, int fansNumber, int duetLevel) {
        super(userId, nick, icon, gender, age, exp, rank, session, followNumber, fansNumber, duetLevel);
    }

    protected SketchyPresentRankUserEntity(Parcel in) {
        super(in);
        rank = in.readInt();
    }

    /**
     * Returns one instance shared by all callers, created on first use under the class lock
     * through the protected no-argument constructor. Any change made to it is seen everywhere it
     * is used.
     */
    public static SketchyPresentRankUserEntity buildFancied()    {
        if(mFanciedInstance == null){
            synchronized (SketchyPresentRankUserEntity.class){
                if(mFanciedInstance == null){
                    mFanciedInstance = new SketchyPresentRankUserEntity();
                }
            }
        }
        return mFanciedInstance;
    }

    @Override
    public void initSelf(JSONObject dataObject) {
        super.initSelf(dataObject);
        if(dataObject != null){
            // rank defaults to 0 when the key is missing; with a null object it keeps its current
            // value.
            rank = dataObject.optInt("rank", 0);
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull();
    }

    @Deprecated
    public int getRank() {
        return rank;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // rank is written after the base fields, matching the read order in the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.rank);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
