/*
 * Parses the gift box list response into the account's gold count, a first-purchase flag and one
 * GiftBoxesInfo per object in "boxes". It carries them across an Android Parcel, with the write
 * and read orders kept in step.
 */
package com.pelnoren.chunk.model.cosplay.box;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftBoxListInfo implements Parcelable {

    /**
     * 当前账户金币数量
     */
    private final long goldNum;

    /**
     * 0,没有购买过 1,已经购买过
     */
    private final int purchasedAllGold;

    private List<GiftBoxesInfo> infoList;

    public GiftBoxListInfo(JSONObject jsonObject) {
        this.goldNum = jsonObject.optInt("goldNum");
        this.purchasedAllGold= jsonObject.optInt("purchasedAllGold");
        JSONArray boxes = jsonObject.optJSONArray("boxes");
        // infoList stays null when "boxes" is missing or empty, so callers of getInfoList must
        // handle null.
        if (boxes != null && boxes.length() > 0) {
            infoList = new ArrayList<GiftBoxesInfo>();
            for (int i = 0; i < boxes.length(); i++) {
                JSONObject optJSONObject = boxes.optJSONObject(i);
                // Non-object entries are skipped, so the list can be shorter than the array.
                if (optJSONObject != null) {
                    infoList.add(new GiftBoxesInfo(optJSONObject));
                }
            }
        }
    }

    protected GiftBoxListInfo(Parcel in) {
        goldNum = in.readLong();
        purchasedAllGold = in.readInt();
        infoList = in.createTypedArrayList(GiftBoxesInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(goldNum);
        dest.writeInt(purchasedAllGold);
        // A null list is written as a marker that createTypedArrayList turns back into null, so
        // the null case survives the round trip.
        dest.writeTypedList(infoList);
    }

    public long getGoldNum() {
        return goldNum;
    }

    public int getPurchasedAllGold() {
        return purchasedAllGold;
    }

    public boolean isShowFirstRecharge(){
        // True for any value but 1, including the 0 that a missing key produces.
        return purchasedAllGold != 1;
    }

    public List<GiftBoxesInfo> getInfoList() {
        return infoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<GiftBoxListInfo> CREATOR = new Creator<GiftBoxListInfo>() {
        @Override
        public GiftBoxListInfo createFromParcel(Parcel in) {
            return new GiftBoxListInfo(in);
        }

        @Override
        public GiftBoxListInfo[] newArray(int size) {
            return new GiftBoxListInfo[size];
        }
    };
}
