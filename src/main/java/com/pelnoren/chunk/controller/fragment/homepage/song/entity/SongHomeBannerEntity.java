/*
 * Holds a banner group parsed from JSON: a position and a list of child banners sorted by
 * descending weight, with ties in random order. initSelf builds the list. assertSelfNonNull
 * accepts the group only when the list exists and position is not negative. The whole group,
 * children included, can be written to and read from a Parcel.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.entity;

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

public class SongHomeBannerEntity implements IEntity,Parcelable {

    private int position;
    /**
     * Null until initSelf sees a non-empty list array, and stays null otherwise.
     */
    private List<SongHomeBannerChildEntity> bannerChildEntityList;

    public SongHomeBannerEntity() {
    }

    protected SongHomeBannerEntity(Parcel in) {
        position = in.readInt();
        bannerChildEntityList=in.createTypedArrayList(SongHomeBannerChildEntity.CREATOR);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (null!=jsonObject) {
            position=jsonObject.optInt("position");
            JSONArray array=jsonObject.optJSONArray("list");
            if (null!=array&&array.length()>0) {
                bannerChildEntityList=new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object=array.optJSONObject(i);
                    // Non-object entries are skipped. A child is kept even when its own
                    // assertSelfNonNull would fail.
                    if (null!=object)
                        bannerChildEntityList.add(new SongHomeBannerChildEntity(object));
                }
                if (bannerChildEntityList.size()>1) {
                    // Higher weight first; equal weights are ordered randomly
                    final Random random = new Random();
                    // Shuffling before sorting works because Collections.sort is stable, so tied
                    // weights keep their shuffled order. Example: weights 1, 5, 5 end as the two
                    // 5s in either order, then 1.
                    Collections.shuffle(bannerChildEntityList, random);
                    Comparator<SongHomeBannerChildEntity> comparator = new Comparator<SongHomeBannerChildEntity>() {
                        @Override
                        public int compare(SongHomeBannerChildEntity o1, SongHomeBannerChildEntity o2) {
                            // Compares explicitly instead of subtracting, so extreme weights
                            // cannot overflow and flip the order.
                            return o1.getWeight() > o2.getWeight() ? -1 : o1.getWeight() < o2.getWeight() ? 1 : 0;
                        }
                    };

                    Collections.sort(bannerChildEntityList,comparator);
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // A missing position key gives 0 through optInt, and 0 still passes.
        return null!=bannerChildEntityList&&position>=0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeTypedList(bannerChildEntityList);
    }
    public static final Creator<SongHomeBannerEntity> CREATOR = new Creator<SongHomeBannerEntity>() {
        @Override
        public SongHomeBannerEntity createFromParcel(Parcel in) {
            return new SongHomeBannerEntity(in);
        }

        @Override
        public SongHomeBannerEntity[] newArray(int size) {
            return new SongHomeBannerEntity[size];
        }
    };

    public int getPosition() {
        return position;
    }

    public List<SongHomeBannerChildEntity> getBannerChildEntityList() {
        return bannerChildEntityList;
    }

}
