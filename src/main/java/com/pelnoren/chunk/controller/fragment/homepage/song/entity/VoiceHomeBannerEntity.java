/*
 * Holds one banner slot: a position plus the child banners parsed from the JSON "list" array.
 * After parsing, children are ordered by descending weight, and children with equal weight appear
 * in a random order that is chosen anew on each parse. Parceling writes the list as a typed list
 * and reads it back in the same order. As a result, an unparceled copy keeps the order picked at
 * parse time rather than reshuffling.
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

public class VoiceHomeBannerEntity implements IEntity, Parcelable {
    private int position;
    private List<VoiceBannerChildEntity> bannerChildEntityList;

    public VoiceHomeBannerEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    protected VoiceHomeBannerEntity(Parcel in) {
        position = in.readInt();
        // createTypedArrayList rebuilds each child with VoiceBannerChildEntity.CREATOR, matching
        // writeTypedList in writeToParcel.
        bannerChildEntityList = in.createTypedArrayList(VoiceBannerChildEntity.CREATOR);
    }

    public static final Creator<VoiceHomeBannerEntity> CREATOR = new Creator<VoiceHomeBannerEntity>() {
        @Override
        public VoiceHomeBannerEntity createFromParcel(Parcel in) {
            return new VoiceHomeBannerEntity(in);
        }

        @Override
        public VoiceHomeBannerEntity[] newArray(int size) {
            return new VoiceHomeBannerEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            position = jsonObject.optInt("position");
            JSONArray array = jsonObject.optJSONArray("list");
            // A missing or empty list leaves bannerChildEntityList null, which makes
            // assertSelfNonNull false. If every entry is a non-object, an empty but non-null list
            // results.
            if (array != null && array.length() > 0) {
                bannerChildEntityList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    if (json != null) {
                        bannerChildEntityList.add(new VoiceBannerChildEntity(json));
                    }
                }

                // A single child needs no ordering, so the shuffle and sort are skipped.
                if (bannerChildEntityList.size() > 1) {
                    Random random = new Random();
                    // Shuffle first so the stable sort leaves equal weights in random order.
                    Collections.shuffle(bannerChildEntityList, random);
                    // higher weight first; equal weights are ordered randomly
                    Comparator<VoiceBannerChildEntity> comparator = (o1, o2) -> {
                        // Returns -1 when o1 is heavier, so heavier items sort first. For example,
                        // weights 5, 1, 5 become both 5s first, in their shuffled relative order,
                        // and then 1, because Collections.sort is stable.
                        return o1.getWeight() > o2.getWeight() ? -1
                                : (o1.getWeight() < o2.getWeight() ? 1 : 0);
                    };

                    Collections.sort(bannerChildEntityList, comparator);
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // A missing "position" key gives 0 from optInt, which passes; only a negative position or
        // a null list fails.
        return bannerChildEntityList != null && position >= 0;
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

    public int getPosition() {
        return position;
    }

    /**
     * Changes only the position; the child list and its order are left as parsed.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns the internal list, which is null when the JSON had no usable "list".
     */
    public List<VoiceBannerChildEntity> getBannerChildEntityList() {
        return bannerChildEntityList;
    }

}
