/*
 * Holds one ranking page parsed from JSON: the rows under "ranklist" and the viewer's own row
 * under "mine", each built as a GoldenMelodyGrabRankEntity. It also travels as a Parcelable,
 * writing mine and then the list, and reading them back in the same order.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.ranking.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldenMelodyRankingEntity implements IEntity, Parcelable {
    private GoldenMelodyGrabRankEntity mine;
    private List<GoldenMelodyGrabRankEntity> rankList;

    public GoldenMelodyRankingEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * createTypedArrayList pairs with writeTypedList below, so a null list written out reads back
     * as null.
     */
    protected GoldenMelodyRankingEntity(Parcel in) {
        mine = in.readParcelable(GoldenMelodyGrabRankEntity.class.getClassLoader());
        rankList = in.createTypedArrayList(GoldenMelodyGrabRankEntity.CREATOR);
    }

    public static final Creator<GoldenMelodyRankingEntity> CREATOR = new Creator<GoldenMelodyRankingEntity>() {
        @Override
        public GoldenMelodyRankingEntity createFromParcel(Parcel in) {
            return new GoldenMelodyRankingEntity(in);
        }

        @Override
        public GoldenMelodyRankingEntity[] newArray(int size) {
            return new GoldenMelodyRankingEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mine, flags);
        dest.writeTypedList(rankList);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (null != jsonObject) {
            // rankList stays null, not empty, when the key is missing, is not an array or has no
            // entries, so callers of getRankList must check for null.
            JSONArray jsonArray = jsonObject.optJSONArray("ranklist");
            if (null != jsonArray && jsonArray.length() > 0) {
                rankList = new ArrayList<>();
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the array; an array of three with one plain number yields two rows.
                    if (null != json) {
                        rankList.add(new GoldenMelodyGrabRankEntity(json));
                    }
                }
            }
            // mine stays null when the response has no object under this key.
            JSONObject jsonMine = jsonObject.optJSONObject("mine");
            if (null != jsonMine) {
                mine = new GoldenMelodyGrabRankEntity(jsonMine);
            }
        }
    }

    public GoldenMelodyGrabRankEntity getMine() {
        return mine;
    }

    public List<GoldenMelodyGrabRankEntity> getRankList() {
        return rankList;
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }
}
