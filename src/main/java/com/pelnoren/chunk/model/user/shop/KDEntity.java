/*
 * Holds the KD shop response: currency symbol, H5 pay URL, card-point image, product and banner
 * lists, an optional KD balance and a card-point flag. It is filled from JSON by initSelf and can
 * be passed between Android components as a Parcelable. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them, or every later field would be misread.
 */
package com.pelnoren.chunk.model.user.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KDEntity implements IEntity, Parcelable {

    private String currencySymbol;
    private String h5PayUrl;
    private String myCardPointImage;
    private List<KDShopEntity> info;
    private List<KDShopBannerEntity> banner;

    /**
     * Separates "no balance in the response" from a real balance of zero.
     */
    private boolean hasKdNumb = false;
    private long kdNmub;

    private boolean myCardPointEnabled;

    /**
     * Reads in the same order as writeToParcel: three strings, two typed lists, the balance, then
     * two flag bytes.
     */
    protected KDEntity(Parcel in) {
        currencySymbol = in.readString();
        h5PayUrl = in.readString();
        myCardPointImage = in.readString();

        // A list written as null by writeTypedList is read back as null, so a missing list
        // survives the round trip.
        info = in.createTypedArrayList(KDShopEntity.CREATOR);
        banner = in.createTypedArrayList(KDShopBannerEntity.CREATOR);

        kdNmub = in.readLong();
        hasKdNumb = in.readByte() != 0;

        myCardPointEnabled = in.readByte() != 0;
    }

    public static final Creator<KDEntity> CREATOR = new Creator<KDEntity>() {
        @Override
        public KDEntity createFromParcel(Parcel in) {
            return new KDEntity(in);
        }

        @Override
        public KDEntity[] newArray(int size) {
            return new KDEntity[size];
        }
    };

    public KDEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            currencySymbol = jsonObject.optString("currencySymbol");
            h5PayUrl = jsonObject.optString("h5PayUrl");
            myCardPointImage = jsonObject.optString("myCardPointImage");

            JSONArray infoJsonArray = jsonObject.optJSONArray("list");
            // info stays unset when "list" is missing or empty, and non-object entries are
            // skipped.
            if (infoJsonArray != null && infoJsonArray.length() > 0) {
                info = new ArrayList<>();
                for (int i = 0, n = infoJsonArray.length(); i < n; i++) {
                    JSONObject infoJson = infoJsonArray.optJSONObject(i);
                    if (infoJson != null) {
                        KDShopEntity kdShopEntity = new KDShopEntity(infoJson);
                        info.add(kdShopEntity);
                    }
                }
            }
            JSONArray bannerJsonArray = jsonObject.optJSONArray("banners");
            if (bannerJsonArray != null && bannerJsonArray.length() > 0) {
                banner = new ArrayList<>();
                for (int i = 0, n = bannerJsonArray.length(); i < n; i++) {
                    JSONObject bannerJson = bannerJsonArray.optJSONObject(i);
                    if (bannerJson != null) {
                        KDShopBannerEntity bannerEntity = new KDShopBannerEntity(bannerJson);
                        banner.add(bannerEntity);
                    }
                }
            }
            // has() is used so that "kd": 0 still counts as a balance that is present.
            hasKdNumb = jsonObject.has("kd");
            if (hasKdNumb) {
                kdNmub = jsonObject.optLong("kd");
            }

            // Only the exact value 1 enables the flag.
            myCardPointEnabled = jsonObject.optInt("myCardPointEnabled", 0) == 1;

        } else {
            // h5PayUrl and myCardPointImage are reset here as well.
            currencySymbol = null;
            h5PayUrl = null;
            myCardPointImage = null;
            info = null;
            banner = null;
            hasKdNumb = false;
            kdNmub = 0;

            myCardPointEnabled = false;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // After parsing JSON, optString has made currencySymbol non-null, so validity then depends
        // on whether a non-empty "list" was present.
        return currencySymbol != null
                && info != null;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getH5PayUrl() {
        return h5PayUrl;
    }

    public String getMyCardPointImage() {
        return myCardPointImage;
    }

    public List<KDShopEntity> getInfo() {
        return info;
    }

    public List<KDShopBannerEntity> getBanner() {
        return banner;
    }

    public long getKdNumb() {
        return kdNmub;
    }

    public boolean hasKdNumb() {
        return hasKdNumb;
    }

    public boolean isMyCardPointEnabled() {
        return myCardPointEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currencySymbol);
        dest.writeString(h5PayUrl);
        dest.writeString(myCardPointImage);

        dest.writeTypedList(info);
        dest.writeTypedList(banner);

        dest.writeLong(kdNmub);
        dest.writeByte((byte) (hasKdNumb ? 1 : 0));

        dest.writeByte((byte) (myCardPointEnabled ? 1 : 0));
    }
}
