/*
 * Holds a ranking list of DetailedPresentRankUserEntity entries and a consumedKdNum total, built
 * from JSON or restored from a Parcel. Each JSON and no-arg constructor goes through initSelf, and
 * both of its branches create a list, so after those constructors ranking is non-null and
 * assertSelfNonNull holds. writeToParcel and the Parcel constructor must keep the same order:
 * typed list first, then the long.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜 Response
 */
public class RankingEntity implements IEntity, Parcelable {
    private List<DetailedPresentRankUserEntity> ranking;
    private long consumedKdNum = 0;

    public RankingEntity() {
        initSelf(null);
    }

    public RankingEntity(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public RankingEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            ranking = new ArrayList<>();
            // optLong yields 0 when the key is missing or not a number.
            consumedKdNum = jsonObject.optLong("consumedKdNum");
            JSONArray jsonArray = jsonObject.optJSONArray("ranking");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    // Elements that are not JSON objects are skipped, so ranking can hold fewer
                    // entries than the array.
                    if (json != null) {
                        ranking.add(new DetailedPresentRankUserEntity(json));
                    }
                }
            }
        } else {
            // No input still gives an empty list that callers can iterate, while consumedKdNum
            // keeps its default of 0.
            ranking = new ArrayList<>();
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return ranking != null;
    }

    public List<DetailedPresentRankUserEntity> getRanking() {
        return ranking;
    }

    public long getConsumedKdNum() {
        return consumedKdNum;
    }


    /**
     * Reads in the order writeToParcel wrote: the list, then the long.
     */
    protected RankingEntity(Parcel in) {
        ranking = in.createTypedArrayList(DetailedPresentRankUserEntity.CREATOR);
        consumedKdNum = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(ranking);
        dest.writeLong(consumedKdNum);
    }

    public static final Creator<RankingEntity> CREATOR = new Creator<RankingEntity>() {
        @Override
        public RankingEntity createFromParcel(Parcel in) {
            return new RankingEntity(in);
        }

        @Override
        public RankingEntity[] newArray(int size) {
            return new RankingEntity[size];
        }
    };
}
