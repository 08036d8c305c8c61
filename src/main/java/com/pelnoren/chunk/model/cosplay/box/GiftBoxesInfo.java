/*
 * Describes one gift box in the list: its id, its single, ten-draw and hundred-draw prices for
 * regular and VIP users, collection progress, free-draw state and display images. initSelf fills
 * every field with optInt, optLong or optString, so a missing key becomes 0 or an empty string.
 * assertSelfNonNull accepts a box only when its id is positive. Parceling writes ten ints, three
 * longs and three strings in one fixed order, which the Parcel constructor and readFromParcel
 * repeat.
 */
package com.pelnoren.chunk.model.cosplay.box;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class GiftBoxesInfo implements IEntity,Parcelable{
    /**
     * 礼物盒id
     */
    private int boxId;

    /**
     * vip用户的折扣
     */
    private int vipDiscount;

    /**
     * 10连抽普通用户原价
     */
    private int priceOfTenTimes;

    /**
     * 10连抽vip用户现价
     */
    private int vipPriceOfTenTimes;

    /**
     * 100连抽普通用户原价
     */
    private int priceOfHundred;

    /**
     * 100连抽vip用户现价
     */
    private int vipPriceOfHundred;

    /**
     * 获得收集的道具件数
     */
    private int acquiredItemNumber;

    /**
     * 总共收集多少件
     */
    private int totalItemNumber;

    /**
     * 1,表示抽奖免费
     */
    private int freeLottery;

    /**
     * 1,新
     */
    private int isNew;

    /**
     * 下一次抽奖时间
     */
    private long freeLotteryNextTime;

    /**
     * 普通用户单次价格
     */
    private long price;

    /**
     * vip用户单次价格
     */
    private long priceOfVip;

    /**
     * 礼物盒名称
     */
    private String name;

    /**
     * 礼物盒预览图片
     */
    private String thumbnailUrl;

    /**
     * 礼物盒背景图地址
     */
    private String backgroundUrl;

    /**
     * Delegates to initSelf, so the JSON constructor and a later initSelf call fill the fields the
     * same way.
     */
    public GiftBoxesInfo(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        this.boxId = jsonObject.optInt("boxId");
        this.vipDiscount = jsonObject.optInt("vipDiscount");
        this.priceOfTenTimes = jsonObject.optInt("priceOfTenTimes");
        this.vipPriceOfTenTimes = jsonObject.optInt("vipPriceOfTenTimes");
        this.priceOfHundred = jsonObject.optInt("priceOfHundred");
        this.vipPriceOfHundred = jsonObject.optInt("vipPriceOfHundred");
        this.acquiredItemNumber = jsonObject.optInt("acquiredItemNumber");
        this.totalItemNumber = jsonObject.optInt("totalItemNumber");
        this.freeLottery = jsonObject.optInt("freeLottery");
        this.isNew = jsonObject.optInt("isNew");
        // The next-time value and the single-draw prices are read as longs, while the multi-draw
        // prices and counts are read as ints; the Parcel methods keep the same widths.
        this.freeLotteryNextTime = jsonObject.optLong("freeLotteryNextTime");
        this.price = jsonObject.optLong("price");
        this.priceOfVip = jsonObject.optLong("priceOfVip");
        this.name = jsonObject.optString("name");
        this.thumbnailUrl = jsonObject.optString("thumbnailUrl");
        this.backgroundUrl = jsonObject.optString("backgroundUrl");
    }

    @Override
    public boolean assertSelfNonNull() {
        // A missing boxId, which optInt turns into 0, makes the box invalid, and so does a zero or
        // negative id.
        return boxId > 0;
    }

    public int getBoxId() {
        return boxId;
    }

    public int getPriceOfTenTimes() {
        return priceOfTenTimes;
    }

    public int getPriceOfHundred() {
        return priceOfHundred;
    }

    public int getAcquiredItemNumber() {
        return acquiredItemNumber;
    }

    public int getTotalItemNumber() {
        return totalItemNumber;
    }

    /**
     * Only the exact value 1 means free, while getIsFreeLottery returns the raw flag unchanged.
     */
    public boolean isFreeLottery() {
        return freeLottery == 1;
    }

    public int getIsFreeLottery() {
        return freeLottery;
    }

    public long getFreeLotteryNextTime() {
        return freeLotteryNextTime;
    }

    public long getPrice() {
        return price;
    }

    public long getPriceOfVip() {
        return priceOfVip;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    /**
     * As with isFreeLottery, only 1 counts as new; the 0 from a missing key and any other value
     * mean not new.
     */
    public boolean isNew() {
        return isNew == 1;
    }

    public int getVipDiscount() {
        return vipDiscount;
    }

    public int getVipPriceOfTenTimes() {
        return vipPriceOfTenTimes;
    }

    public int getVipPriceOfHundred() {
        return vipPriceOfHundred;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Changing the position or width of any entry here shifts every later read in
        // readFromParcel and in the Parcel constructor.
        parcel.writeInt(boxId);
        parcel.writeInt(vipDiscount);
        parcel.writeInt(priceOfTenTimes);
        parcel.writeInt(vipPriceOfTenTimes);
        parcel.writeInt(priceOfHundred);
        parcel.writeInt(vipPriceOfHundred);
        parcel.writeInt(acquiredItemNumber);
        parcel.writeInt(totalItemNumber);
        parcel.writeInt(freeLottery);
        parcel.writeInt(isNew);
        parcel.writeLong(freeLotteryNextTime);
        parcel.writeLong(price);
        parcel.writeLong(priceOfVip);
        parcel.writeString(name);
        parcel.writeString(thumbnailUrl);
        parcel.writeString(backgroundUrl);
    }

    /**
     * Refills this instance in place in the same order as the Parcel constructor; unlike the JSON
     * path, it does not go through initSelf.
     */
    public void readFromParcel(Parcel parcel) {
        boxId = parcel.readInt();
        vipDiscount = parcel.readInt();
        priceOfTenTimes = parcel.readInt();
        vipPriceOfTenTimes = parcel.readInt();
        priceOfHundred = parcel.readInt();
        vipPriceOfHundred = parcel.readInt();
        acquiredItemNumber = parcel.readInt();
        totalItemNumber = parcel.readInt();
        freeLottery = parcel.readInt();
        isNew = parcel.readInt();
        freeLotteryNextTime = parcel.readLong();
        price = parcel.readLong();
        priceOfVip = parcel.readLong();
        name = parcel.readString();
        thumbnailUrl = parcel.readString();
        backgroundUrl = parcel.readString();
    }

    /**
     * Reached through CREATOR, with reads that mirror writeToParcel one for one.
     */
    protected GiftBoxesInfo(Parcel in) {
        boxId = in.readInt();
        vipDiscount = in.readInt();
        priceOfTenTimes = in.readInt();
        vipPriceOfTenTimes = in.readInt();
        priceOfHundred = in.readInt();
        vipPriceOfHundred = in.readInt();
        acquiredItemNumber = in.readInt();
        totalItemNumber = in.readInt();
        freeLottery = in.readInt();
        isNew = in.readInt();
        freeLotteryNextTime = in.readLong();
        price = in.readLong();
        priceOfVip = in.readLong();
        name = in.readString();
        thumbnailUrl = in.readString();
        backgroundUrl = in.readString();
    }

    /**
     * GiftBoxListInfo's Parcel constructor also uses this, through createTypedArrayList, to
     * rebuild its box list.
     */
    public static final Creator<GiftBoxesInfo> CREATOR = new Creator<GiftBoxesInfo>() {
        @Override
        public GiftBoxesInfo createFromParcel(Parcel in) {
            return new GiftBoxesInfo(in);
        }

        @Override
        public GiftBoxesInfo[] newArray(int size) {
            return new GiftBoxesInfo[size];
        }
    };
}
