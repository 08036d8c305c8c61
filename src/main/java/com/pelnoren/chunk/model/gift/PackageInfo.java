/*
 * The top-level gift-pack response: the WebPayExtendEntity fields plus optional novice, give,
 * dress, gold shop and regression sections, a currency symbol, a list of pay vendors and a pop-up
 * flag. The JSON constructor parses each section into its own type and leaves absent ones null.
 * Callers can later clear sections with the empty methods. Parcel reading and writing follow the
 * same field order, with each nested section carried as its own Parcelable.
 */
package com.pelnoren.chunk.model.gift;

import android.os.Parcel;

import com.pelnoren.chunk.model.user.shop.WebPayExtendEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼包数据
 */
public class PackageInfo extends WebPayExtendEntity {

    private NoviceInfo noviceInfo;
    private GiveInfo giveInfo;
    private DressInfo dressInfo;
    private GoldShop goldShop;
    private String currencySymbol;
    /**
     * Null when the JSON has no "payVendors" array; an empty array gives a zero-length array.
     */
    private String[] payVendors;
    private ReturnUserInfo returnUserInfo;
    /**
     * A raw int flag; isNeedPopGiveOrNovice treats only 1 as true.
     */
    private int isNeedPopGiveOrNovice;

    public PackageInfo(JSONObject jsonObject) {
        // The inherited initSelf reads the same object first and fills the superclass fields.
        initSelf(jsonObject);
        if (jsonObject != null) {
            // Every section follows one rule: a JSON object builds the section, and anything else,
            // including a missing key, leaves it null.
            JSONObject noviceObject =jsonObject.optJSONObject("novice");
            if(noviceObject != null){
                noviceInfo = new NoviceInfo(noviceObject);
            }else{
                noviceInfo = null;
            }
            JSONObject giveObject =jsonObject.optJSONObject("give");
            if(giveObject != null){
                giveInfo = new GiveInfo(giveObject);
            }else{
                giveInfo = null;
            }
            currencySymbol = jsonObject.optString("currencySymbol");
            JSONArray vendorsArray = jsonObject.optJSONArray("payVendors");
            if(vendorsArray != null){
                int length = vendorsArray.length();
                payVendors = new String[length];
                for(int i=0;i<length;i++){
                    payVendors[i] = vendorsArray.optString(i);
                }
            }else{
                payVendors = null;
            }
            JSONObject dressObject = jsonObject.optJSONObject("dress");
            if(dressObject != null){
                dressInfo = new DressInfo(dressObject);
            }else{
                dressInfo = null;
            }
            JSONObject jsonObjectShop = jsonObject.optJSONObject("goldShop");
            if(jsonObjectShop != null){
                goldShop = new GoldShop(jsonObjectShop);
            }else{
                goldShop = null;
            }
            // The "regression" key fills returnUserInfo, which getBackUserInfo returns.
            JSONObject regressionObject = jsonObject.optJSONObject("regression");
            if(regressionObject != null){
                returnUserInfo = new ReturnUserInfo(regressionObject);
            }else{
                returnUserInfo = null;
            }
            isNeedPopGiveOrNovice = jsonObject.optInt("isNeedPopGiveOrNovice");
        }
    }

    protected PackageInfo(Parcel in) {
        // Reads the superclass part first, then the sections in the order writeToParcel writes
        // them. Each readParcelable gets that class's loader so it can rebuild the right type.
        super(in);
        noviceInfo = in.readParcelable(NoviceInfo.class.getClassLoader());
        giveInfo = in.readParcelable(GiveInfo.class.getClassLoader());
        dressInfo = in.readParcelable(DressInfo.class.getClassLoader());
        goldShop = in.readParcelable(GoldShop.class.getClassLoader());
        currencySymbol = in.readString();
        payVendors = in.createStringArray();
        returnUserInfo = in.readParcelable(ReturnUserInfo.class.getClassLoader());
        isNeedPopGiveOrNovice = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable also records null sections, so cleared or absent sections come back null
        // after unparceling.
        dest.writeParcelable(noviceInfo, flags);
        dest.writeParcelable(giveInfo, flags);
        dest.writeParcelable(dressInfo, flags);
        dest.writeParcelable(goldShop, flags);
        dest.writeString(currencySymbol);
        dest.writeStringArray(payVendors);
        dest.writeParcelable(returnUserInfo, flags);
        dest.writeInt(isNeedPopGiveOrNovice);
    }

    public NoviceInfo getNoviceInfo() {
        return noviceInfo;
    }

    public GiveInfo getGiveInfo() {
        return giveInfo;
    }

    public DressInfo getDressInfo() {
        return dressInfo;
    }

    public GoldShop getGoldShop() {
        return goldShop;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String[] getPayVendors() {
        return payVendors;
    }

    public ReturnUserInfo getBackUserInfo() {
        return returnUserInfo;
    }

    /**
     * These four methods drop a section so that its getter returns null. Only a new parse brings
     * the section back, and a cleared section is also written to the parcel as null.
     */
    public void emptyDressInfo(){
        this.dressInfo = null;
    }

    public void emptyGiveInfo(){
        this.giveInfo = null;
    }

    public void emptyNoviceInfo(){
        this.noviceInfo = null;
    }

    public void emptyBackUserInfo(){
        this.returnUserInfo = null;
    }

    public boolean isNeedPopGiveOrNovice(){
        // Only 1 means a give or novice pop-up is wanted; a missing key gives 0 and therefore
        // false.
        return isNeedPopGiveOrNovice == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }



    public static final Creator<PackageInfo> CREATOR = new Creator<PackageInfo>() {
        @Override
        public PackageInfo createFromParcel(Parcel in) {
            return new PackageInfo(in);
        }

        @Override
        public PackageInfo[] newArray(int size) {
            return new PackageInfo[size];
        }
    };
}
