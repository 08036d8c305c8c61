/*
 * Holds the final ranking of a golden-melody round: a list of scored users plus a next-round flag
 * and a daily limit, read from JSON or restored from a Parcel. Each list item is parsed and
 * checked by GoldenMelodyFinalScoreUserEntity, and invalid items are dropped.
 */
package com.pelnoren.chunk.model.room.goldroom;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldenMelodyFinalRankEntity implements IEntity, Parcelable {

    private List<GoldenMelodyFinalScoreUserEntity> list;

    private int hasNextRound;

    private int statDailyLimit;



    public GoldenMelodyFinalRankEntity(JSONObject obj) {
        initSelf(obj);
    }

    /**
     * Reads fields in the same order writeToParcel writes them (hasNextRound, statDailyLimit,
     * list); changing one side without the other misreads every later value.
     */
    protected GoldenMelodyFinalRankEntity(Parcel in) {
        hasNextRound = in.readInt();
        statDailyLimit = in.readInt();
        list = in.createTypedArrayList(GoldenMelodyFinalScoreUserEntity.CREATOR);
    }

    @Override
    public void initSelf(JSONObject obj) {
        if (obj != null) {
            hasNextRound = obj.optInt("hasNextRound", 0);
            statDailyLimit = obj.optInt("statDailyLimit", 0);
            final JSONArray array = obj.optJSONArray("list");
            // The list exists only when the JSON has a list array, so an object without one leaves
            // list null and the entity invalid; an empty array gives a valid empty list.
            if (array != null) {
                list = new ArrayList<>();
                for (int i = 0;i < array.length();i += 1) {
                    GoldenMelodyFinalScoreUserEntity item = new GoldenMelodyFinalScoreUserEntity(array.optJSONObject(i));
                    if (item.assertSelfNonNull()) {
                        list.add(item);
                    }
                }
            }
        } else {
            list = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Only the list is checked; hasNextRound and statDailyLimit default to 0 when missing.
        return list != null;
    }

    public List<GoldenMelodyFinalScoreUserEntity> getList() {
        return list;
    }

    public boolean hasNextRound() {
        // Any value other than 1, including the default 0, means no next round.
        return hasNextRound == 1;
    }

    public int getStatDailyLimit() {
        return statDailyLimit;
    }

    public static final Creator<GoldenMelodyFinalRankEntity> CREATOR = new Creator<GoldenMelodyFinalRankEntity>() {
        @Override
        public GoldenMelodyFinalRankEntity createFromParcel(Parcel in) {
            return new GoldenMelodyFinalRankEntity(in);
        }

        @Override
        public GoldenMelodyFinalRankEntity[] newArray(int size) {
            return new GoldenMelodyFinalRankEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hasNextRound);
        dest.writeInt(statDailyLimit);
        dest.writeTypedList(list);
    }
}
