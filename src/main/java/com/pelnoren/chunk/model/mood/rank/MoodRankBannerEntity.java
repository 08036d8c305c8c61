/*
 * Parses one banner slot for the rank page: where the slot should appear and which image entries
 * it carries, ordered by weight. MoodRankHomeEntity keeps a banner only when assertSelfNonNull
 * passes, then inserts it into its feed list at that position.
 */
package com.pelnoren.chunk.model.mood.rank;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoodRankBannerEntity implements IEntity, Parcelable {
    //展示位置
    private int position;
    //banner图信息
    private List<MoodRankBannerChildEntity> bannerChildEntityList;

    public MoodRankBannerEntity(JSONObject jsonObject) {
        super();
        initSelf(jsonObject);
    }

    /**
     * Restores the fields in write order; a list that writeTypedList wrote as null comes back as
     * null.
     */
    protected MoodRankBannerEntity(Parcel in) {
        position = in.readInt();
        bannerChildEntityList = in.createTypedArrayList(MoodRankBannerChildEntity.CREATOR);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // A missing position reads as 0. A negative position is parsed but later rejected by
            // assertSelfNonNull.
            position = jsonObject.optInt("position");
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            // The list stays null when "list" is missing or empty. Non-object elements are
            // skipped, so the list can be shorter than the array. Child entries are added without
            // their own assertSelfNonNull check.
            if (jsonArray != null && jsonArray.length() > 0) {
                bannerChildEntityList = new ArrayList<>();
                JSONObject jsonChild;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonChild = jsonArray.optJSONObject(i);
                    if (jsonChild != null) {
                        bannerChildEntityList.add(new MoodRankBannerChildEntity(jsonChild));
                    }
                }
                // Sorting is skipped for zero or one entry, since the order cannot change.
                if (bannerChildEntityList.size() > 1) {
                    final Random random = new Random();
                    // 权重高的在前，权重相同时随机排序
                    Comparator<MoodRankBannerChildEntity> comparator = new Comparator<MoodRankBannerChildEntity>() {

                        @Override
                        public int compare(MoodRankBannerChildEntity o1, MoodRankBannerChildEntity o2) {
                            // Higher weight sorts first. Equal weights keep the shuffled order,
                            // so the order of ties can differ between parses of the same data.
                            return o1.getWeight() > o2.getWeight() ? -1 :
                                    o1.getWeight() < o2.getWeight() ? 1 : 0;
                        }
                    };
                    Collections.shuffle(bannerChildEntityList, random);
                    // Collections.sort is guaranteed stable, so sorting after the shuffle is what
                    // gives equal weights a random order; shuffling after the sort would throw the
                    // weight order away. Example: weights 5, 1, 5 sort to the two 5s first, in
                    // shuffled relative order, then the 1.
                    Collections.sort(bannerChildEntityList, comparator);
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return bannerChildEntityList != null && bannerChildEntityList.size() > 0 && position >= 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeTypedList(bannerChildEntityList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPosition() {
        return position;
    }

    public List<MoodRankBannerChildEntity> getBannerChildEntityList() {
        return bannerChildEntityList;
    }

    public static final Creator<MoodRankBannerEntity> CREATOR = new Creator<MoodRankBannerEntity>() {
        @Override
        public MoodRankBannerEntity createFromParcel(Parcel in) {
            return new MoodRankBannerEntity(in);
        }

        @Override
        public MoodRankBannerEntity[] newArray(int size) {
            return new MoodRankBannerEntity[size];
        }
    };
}
