/*
 * Groups grab rewards in one of two shapes, chosen by the constructor. The one-argument form fills
 * a reward list and an optional special reward. The two-argument form with true fills a song-pool
 * reward list and a song list. Fields of the shape not built stay null, and the Parcel round trip
 * keeps that null-ness. Song lists can later be replaced or extended through setSongPoolList and
 * addSongPoolList.
 */
package com.pelnoren.chunk.model.user.record;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrabRewardsInfo implements Parcelable {
    private List<GrabRewardInfo> rewardInfoList;
    private GrabSpecialRewardInfo specialReward;
    private List<SongPool> songPoolList;
    private List<SongPoolReward> songPoolRewardList;


    /**
     * rewardInfoList is always non-null here, even for null JSON. songPoolList and
     * songPoolRewardList stay null. Array items that are not JSON objects are skipped.
     */
    public GrabRewardsInfo(JSONObject infoJson) {
        rewardInfoList = new ArrayList<>();
        if (infoJson != null) {
            JSONArray rewardListJson = infoJson.optJSONArray("rewardList");
            if (rewardListJson != null && rewardListJson.length() > 0) {
                for (int i = 0; i < rewardListJson.length(); i++) {
                    JSONObject jsonObject = rewardListJson.optJSONObject(i);
                    if (jsonObject != null) {
                        rewardInfoList.add(new GrabRewardInfo(jsonObject));
                    }
                }
            }
            JSONObject specialRewardJson = infoJson.optJSONObject("specialReward");
            if (specialRewardJson != null) {
                specialReward = new GrabSpecialRewardInfo(specialRewardJson);
            }
        }
    }

    /**
     * With b false, all four fields stay null. With b true, both song-pool lists are non-null even
     * for null JSON. For example, a rewardList of three items where one is not an object gives two
     * SongPoolReward entries.
     */
    public GrabRewardsInfo(JSONObject infoJson, boolean b) {
        if (b) {
            songPoolRewardList = new ArrayList<>();
            songPoolList = new ArrayList<>();
            if (infoJson != null) {
                JSONArray rewardListJson = infoJson.optJSONArray("rewardList");
                if (rewardListJson != null && rewardListJson.length() > 0) {
                    for (int i = 0; i < rewardListJson.length(); i++) {
                        JSONObject jsonObject = rewardListJson.optJSONObject(i);
                        if (jsonObject != null) {
                            songPoolRewardList.add(new SongPoolReward(jsonObject));
                        }
                    }
                }
                // The songs come from the key "songPool", not "songPoolList".
                JSONArray songPoolListJson = infoJson.optJSONArray("songPool");
                if (songPoolListJson != null && songPoolListJson.length() > 0) {
                    for (int i = 0; i < songPoolListJson.length(); i++) {
                        JSONObject jsonObject = songPoolListJson.optJSONObject(i);
                        if (jsonObject != null) {
                            songPoolList.add(new SongPool(jsonObject));
                        }
                    }
                }
            }
        }

    }

    /**
     * createTypedArrayList returns null for a list written as null. A group built as one shape
     * therefore still has null fields for the other shape after unparcelling.
     */
    protected GrabRewardsInfo(Parcel in) {
        rewardInfoList = in.createTypedArrayList(GrabRewardInfo.CREATOR);
        specialReward = in.readParcelable(GrabSpecialRewardInfo.class.getClassLoader());
        songPoolList = in.createTypedArrayList(SongPool.CREATOR);
        songPoolRewardList = in.createTypedArrayList(SongPoolReward.CREATOR);
    }

    public static final Creator<GrabRewardsInfo> CREATOR = new Creator<GrabRewardsInfo>() {
        @Override
        public GrabRewardsInfo createFromParcel(Parcel in) {
            return new GrabRewardsInfo(in);
        }

        @Override
        public GrabRewardsInfo[] newArray(int size) {
            return new GrabRewardsInfo[size];
        }
    };

    public List<GrabRewardInfo> getRewardInfoList() {
        return rewardInfoList;
    }

    public GrabSpecialRewardInfo getSpecialReward() {
        return specialReward;
    }

    public List<SongPool> getSongPoolList() {
        return songPoolList;
    }

    public void setSongPoolList(List<SongPool> songPoolList) {
        this.songPoolList = songPoolList;
    }

    /**
     * Appends only when both lists exist. Otherwise the argument replaces the field. For example,
     * a current list of 5 plus 3 gives 8, while passing null clears the current list.
     */
    public void addSongPoolList(List<SongPool> songPoolList) {
        if (this.songPoolList != null && songPoolList != null) {
            this.songPoolList.addAll(songPoolList);
        } else {
            this.songPoolList = songPoolList;
        }
    }

    public List<SongPoolReward> getSongPoolRewardList() {
        return songPoolRewardList;
    }

    public void setSongPoolRewardList(List<SongPoolReward> songPoolRewardList) {
        this.songPoolRewardList = songPoolRewardList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is rewardInfoList, specialReward, songPoolList, songPoolRewardList, matching the
        // Parcel constructor.
        dest.writeTypedList(rewardInfoList);
        dest.writeParcelable(specialReward, flags);
        dest.writeTypedList(songPoolList);
        dest.writeTypedList(songPoolRewardList);
    }
}
