/*
 * Models a gold coin pack: its id, title, consumed gold and the list of awards built from the JSON
 * "awards" array. Each array element is parsed into a GoldCoinAwardsEntity in array order. The
 * object can be restored from a Parcel, where the list travels as a typed list through the award's
 * CREATOR.
 */
package com.pelnoren.chunk.controller.activity.gold.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldCoinPackEntity implements  IEntity, Parcelable {
    private int packId;
    private String title;
    private int consumedGold;
    private ArrayList<GoldCoinAwardsEntity> goldCoinAwardsEntities;

    protected GoldCoinPackEntity(Parcel in) {
        this.packId = in.readInt();
        this.title = in.readString();
        this.consumedGold = in.readInt();
        // Pairs with writeTypedList in writeToParcel. A null list written there comes back as null
        // here.
        this.goldCoinAwardsEntities = in.createTypedArrayList(GoldCoinAwardsEntity.CREATOR);
    }

    public GoldCoinPackEntity(JSONObject jObj) {
        initSelf(jObj);
    }

    public static final Creator<GoldCoinPackEntity> CREATOR = new Creator<GoldCoinPackEntity>() {
        @Override
        public GoldCoinPackEntity createFromParcel(Parcel in) {
            return new GoldCoinPackEntity(in);
        }

        @Override
        public GoldCoinPackEntity[] newArray(int size) {
            return new GoldCoinPackEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.packId);
        dest.writeString(this.title);
        dest.writeInt(this.consumedGold);
        dest.writeTypedList(this.goldCoinAwardsEntities);
    }

    @Override
    public void initSelf(JSONObject jObj) {
        if(null != jObj) {
            this.title = jObj.optString("title");
            this.packId = jObj.optInt("packId");
            this.consumedGold = jObj.optInt("consumedGold");
            // A fresh list is created whenever the JSON is non-null, so a pack without "awards"
            // has an empty list. Null JSON leaves the list null.
            this.goldCoinAwardsEntities = new ArrayList<>();
            JSONArray awards = jObj.optJSONArray("awards");
            if(null != awards && awards.length() != 0) {
                for(int i=0;i<awards.length();i++) {
                    // optJSONObject returns null for a non-object element. That award's initSelf
                    // then sets nothing, so it is still added, with a null awardType and an
                    // exchangeKdNum of 0 instead of -1.
                    JSONObject firstChildrenRank = awards.optJSONObject(i);
                    GoldCoinAwardsEntity rankListEntity = new GoldCoinAwardsEntity();
                    rankListEntity.initSelf(firstChildrenRank);
                    this.goldCoinAwardsEntities.add(rankListEntity);
                }
            }
        }
    }

    public int getPackId() {
        return packId;
    }

    public String getTitle() {
        return title;
    }

    public int getConsumedGold() {
        return consumedGold;
    }

    public ArrayList<GoldCoinAwardsEntity> getGoldCoinAwardsEntities() {
        return goldCoinAwardsEntities;
    }

    @Override
    public boolean assertSelfNonNull() {
        // Every pack passes, whatever its content, including one built from null JSON.
        return true;
    }
}
