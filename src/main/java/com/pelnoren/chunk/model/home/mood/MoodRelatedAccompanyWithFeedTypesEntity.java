/*
 * Extends the accompaniment with feed type ids, uploader details and like statistics. Parsing
 * happens in the overridden initSelf, which the base JSON constructor calls before this class's
 * constructor body runs. The parcel path reads the base fields first and then these fields, in the
 * order writeToParcel writes them. On conversion to AccompanyInfo, the hook passes on the raw JSON
 * text of the feed types.
 */
package com.pelnoren.chunk.model.home.mood;

import android.os.Parcel;

import com.pelnoren.chunk.model.accompany.AccompanyInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoodRelatedAccompanyWithFeedTypesEntity extends MoodRelatedAccompanyEntity {

    protected MoodRelatedAccompanyWithFeedTypesEntity(Parcel in) {
        super(in);
        feedTypes = in.createIntArray();
        feedTypesStr = in.readString();
        uploadUserEntity = in.readParcelable(AccompanyUploadUserEntity.class.getClassLoader());
        lickTotal = in.readInt();
        favorableRate = in.readString();
    }

    public static final Creator<MoodRelatedAccompanyWithFeedTypesEntity> CREATOR = new Creator<MoodRelatedAccompanyWithFeedTypesEntity>() {
        @Override
        public MoodRelatedAccompanyWithFeedTypesEntity createFromParcel(Parcel in) {
            return new MoodRelatedAccompanyWithFeedTypesEntity(in);
        }

        @Override
        public MoodRelatedAccompanyWithFeedTypesEntity[] newArray(int size) {
            return new MoodRelatedAccompanyWithFeedTypesEntity[size];
        }
    };

    /**
     * These fields have no initializers; an initializer would run after the base constructor and
     * overwrite the values initSelf parsed.
     */
    private int[] feedTypes;
    private String feedTypesStr;
    private AccompanyUploadUserEntity uploadUserEntity;
    private int lickTotal;
    private String favorableRate;

    public MoodRelatedAccompanyWithFeedTypesEntity(JSONObject json) {
        super(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        super.initSelf(json);

        JSONArray feedTypeArr = json.optJSONArray("feedTypes");
        // An absent or empty array gives a zero-length feedTypes and leaves feedTypesStr null.
        // Otherwise, for example, [2,5] gives feedTypes {2, 5} and feedTypesStr "[2,5]".
        if (feedTypeArr != null && feedTypeArr.length() > 0) {
            feedTypesStr = feedTypeArr.toString();
            final int len = feedTypeArr.length();
            feedTypes = new int[len];
            for (int i = 0; i < len; i++) {
                feedTypes[i] =feedTypeArr.optInt(i);
            }
        } else {
            feedTypes = new int[0];
        }

        JSONObject uploadUserJSON = json.optJSONObject("uploadUser");
        if (uploadUserJSON != null) {
            uploadUserEntity = new AccompanyUploadUserEntity(uploadUserJSON);
        }

        // Without a "like" object, lickTotal stays 0 and favorableRate stays null; favorableRate
        // is kept as a string, not a number.
        JSONObject likeJSON = json.optJSONObject("like");
        if (likeJSON != null) {
            lickTotal = likeJSON.optInt("total");
            favorableRate = likeJSON.optString("favorableRate");
        }
    }

    public int[] getFeedTypes() {
        return feedTypes;
    }

    public String getFeedTypesStr() {
        return feedTypesStr;
    }

    public AccompanyUploadUserEntity getUploadUserEntity() {
        return uploadUserEntity;
    }

    public int getLickTotal() {
        return lickTotal;
    }

    public String getFavorableRate() {
        return favorableRate;
    }

    @Override
    protected void onTransformToAccompanyInfo(AccompanyInfo beat) {
        // Passes the feed types' JSON text, or null when there were none.
        beat.setFeedTypes(feedTypesStr);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeIntArray(feedTypes);
        dest.writeString(feedTypesStr);
        dest.writeParcelable(uploadUserEntity, flags);
        dest.writeInt(lickTotal);
        dest.writeString(favorableRate);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
