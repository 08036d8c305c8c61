/*
 * The response of a ranking request: an ordered list of ranking rows plus an optional "mine" row.
 * It is parsed from JSON and passed between components as a Parcelable.
 */
package com.pelnoren.chunk.model.rank;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrabRankParentInfo implements Parcelable {
    private GrabRankInfo mine;
    private final List<GrabRankInfo> rankList;

    public GrabRankParentInfo(JSONObject jsonObject) {
        rankList = new ArrayList<>();
        // Reads the lowercase key "ranklist". A missing or empty array leaves rankList empty but
        // never null, and entries that are not objects are skipped, so [{...}, 5, {...}] yields
        // two rows.
        JSONArray jsonArray = jsonObject.optJSONArray("ranklist");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject optJSONObject = jsonArray.optJSONObject(i);
                if (optJSONObject != null) {
                    rankList.add(new GrabRankInfo(optJSONObject));
                }
            }
        }
        // mine stays null when the response has no "mine" object.
        JSONObject mineO = jsonObject.optJSONObject("mine");
        if (mineO != null) {
            mine = new GrabRankInfo(mineO);
        }
    }

    /**
     * Must read in the same order writeToParcel writes: mine first, then the typed list.
     */
    protected GrabRankParentInfo(Parcel in) {
        mine = in.readParcelable(GrabRankInfo.class.getClassLoader());
        rankList = in.createTypedArrayList(GrabRankInfo.CREATOR);
    }

    public static final Creator<GrabRankParentInfo> CREATOR = new Creator<GrabRankParentInfo>() {
        @Override
        public GrabRankParentInfo createFromParcel(Parcel in) {
            return new GrabRankParentInfo(in);
        }

        @Override
        public GrabRankParentInfo[] newArray(int size) {
            return new GrabRankParentInfo[size];
        }
    };

    public GrabRankInfo getMine() {
        return mine;
    }

    public List<GrabRankInfo> getRankList() {
        return rankList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mine, flags);
        dest.writeTypedList(rankList);
    }
}
