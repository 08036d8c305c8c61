/*
 * Builds the rank home page model: a list of feed entries laid out for a grid, with banner slots
 * spliced into the list at the positions each banner names. Feeds are parsed first and given span
 * and position values. Valid banners are collected next, and only then inserted, so each insertion
 * position is measured against the feed list. The Parcel form carries only updateTime, so an
 * instance read back from a Parcel has a null dataList.
 */
package com.pelnoren.chunk.model.mood.rank;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoodRankHomeEntity implements IEntity, Parcelable {

    private long updateTime;
    //表情排行数据信息，包含bannerEntity
    private List<Object> dataList;

    public MoodRankHomeEntity(JSONObject jsonObject) {
        super();
        initSelf(jsonObject);
    }

    protected MoodRankHomeEntity(Parcel in) {
        updateTime = in.readLong();
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public List<Object> getDataList() {
        return dataList;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            updateTime = jsonObject.optLong("updateTime");
            List<MoodRankListEntity> rankListEntityList = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("feeds");

            if (jsonArray != null) {
                JSONObject jsonFeed;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonFeed = jsonArray.optJSONObject(i);
                    if (jsonFeed != null) {
                        MoodRankListEntity moodRankListEntity = new MoodRankListEntity(jsonFeed);
                        // The grid layout follows the JSON index i, not the count of kept feeds.
                        // Index 0 takes two cells with type 0, indices 1 and 2 take one cell each
                        // with type 1, and later ones take two cells with type 2. If a non-object
                        // entry at index 1 is skipped, only one single-cell feed is left.
                        if (i == 1 || i == 2) {
                            moodRankListEntity.setSpan(1);
                            moodRankListEntity.setVirtualPositionType(1);
                        } else {
                            moodRankListEntity.setSpan(2);
                            moodRankListEntity.setVirtualPositionType(i == 0 ? 0 : 2);
                        }
                        moodRankListEntity.setVirtualPosition(i);
                        rankListEntityList.add(moodRankListEntity);
                    }
                }
            }
            JSONArray bannerArray = jsonObject.optJSONArray("banners");
            List<MoodRankBannerEntity> moodRankBannerEntityList = new ArrayList<>();
            if (bannerArray != null) {
                JSONObject jsonBanner;
                for (int i = 0; i < bannerArray.length(); i++) {
                    jsonBanner = bannerArray.optJSONObject(i);
                    if (jsonBanner != null) {
                        MoodRankBannerEntity bannerEntity = new MoodRankBannerEntity(jsonBanner);
                        if (bannerEntity.assertSelfNonNull()) {
                            moodRankBannerEntityList.add(bannerEntity);
                        }
                    }
                }
            }
            dataList = new ArrayList<>(rankListEntityList);
            if (moodRankBannerEntityList.size() > 0 && dataList.size() > 0) {
                // 已插入的banner数量，用于修正后续banner的插入位置
                int index = 0;
                for (MoodRankBannerEntity bannerEntity : moodRankBannerEntityList) {
                    int position = bannerEntity.getPosition() + index;
                    // Banners are processed in JSON order. A banner whose shifted position lies
                    // beyond the end of the list is dropped without advancing index. A position
                    // above 1 that falls inside the list moves one place further. Example with
                    // feeds F0..F4: a banner at 0 goes to index 0. A banner at 3 then gets 3+1=4,
                    // which is inside the list of size 6, so it goes to 5, just before F4.
                    if (position <= dataList.size()) {
                        dataList.add(position < dataList.size() && bannerEntity.getPosition() > 1 ? position + 1 : position, bannerEntity);
                        index++;
                    }
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(updateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MoodRankHomeEntity> CREATOR = new Creator<MoodRankHomeEntity>() {
        @Override
        public MoodRankHomeEntity createFromParcel(Parcel in) {
            return new MoodRankHomeEntity(in);
        }

        @Override
        public MoodRankHomeEntity[] newArray(int size) {
            return new MoodRankHomeEntity[size];
        }
    };
}
