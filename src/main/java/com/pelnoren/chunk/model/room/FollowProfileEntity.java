/*
 * Parses a followed user's profile JSON into a profile object plus common-interest text,
 * recommendation reasons, interest names and album photos. It also keeps the whole input as a
 * string so toJson can rebuild it. The JSON constructor and initSelf fill the fields in one pass.
 * The Parcel constructor restores them and must read them in exactly the order writeToParcel
 * writes them.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.chat.ChatUserTag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowProfileEntity implements IEntity, Parcelable{
    private ProfileEntity profile;
    private String commonInterestsLabel;
    private String commonInterestsTexts;
    private List<RecommendReasonEntity> recommendReasonEntities;
    private ArrayList<PhotosEntity> photosEntities;
    private String photosHost;
    private ArrayList<String> commonInterestsNames;

    /**
     * Raw text of the last non-null JSON given to initSelf; it is parceled too, so toJson also
     * works on a copy restored from a Parcel.
     */
    private String dataJson;

    public FollowProfileEntity(JSONObject jsonInfo) {
        this.initSelf(jsonInfo);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is profile, label, texts, dataJson, reasons, photos, host, names, and
        // the Parcel constructor reads the same sequence, so a change must be made in both places.
        // A null list is written as a null marker and comes back as null.
        dest.writeParcelable(this.profile, flags);
        dest.writeString(this.commonInterestsLabel);
        dest.writeString(this.commonInterestsTexts);
        dest.writeString(dataJson);
        dest.writeTypedList(this.recommendReasonEntities);
        dest.writeTypedList(this.photosEntities);
        dest.writeString(this.photosHost);
        dest.writeStringList(this.commonInterestsNames);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FollowProfileEntity> CREATOR = new Creator<FollowProfileEntity>() {
        @Override
        public FollowProfileEntity createFromParcel(Parcel source) {
            return new FollowProfileEntity(source);
        }

        @Override
        public FollowProfileEntity[] newArray(int size) {
            return new FollowProfileEntity[size];
        }
    };

    /**
     * Reading one field out of place would shift every later read and garble the restored object.
     */
    protected FollowProfileEntity(Parcel in) {
        this.profile = in.readParcelable(ProfileEntity.class.getClassLoader());
        this.commonInterestsLabel = in.readString();
        this.commonInterestsTexts = in.readString();
        this.dataJson = in.readString();
        this.recommendReasonEntities = in.createTypedArrayList(RecommendReasonEntity.CREATOR);
        this.photosEntities = in.createTypedArrayList(PhotosEntity.CREATOR);
        this.photosHost = in.readString();
        this.commonInterestsNames = in.createStringArrayList();
    }

    @Override
    public void initSelf(JSONObject jsonInfo) {
        if (jsonInfo != null) {
            // Saved before any parsing, so toJson returns the complete input, including keys this
            // class ignores.
            dataJson = jsonInfo.toString();
            LangTypeEnum langType = LangTypeEnum.lookForSampleCode(jsonInfo.optString("lang"));
            JSONObject jsonProfile = jsonInfo.optJSONObject("profile");
            int birthdaySwitch = jsonInfo.optInt("birthdaySwitch");
            JSONArray jsonArrayTags = jsonInfo.optJSONArray("tags");
            List<ChatUserTag> chatUserTags = new ArrayList<>();
            if (jsonArrayTags != null) {
                for(int i = 0; i < jsonArrayTags.length(); i++) {
                    JSONObject jsonTag = jsonArrayTags.optJSONObject(i);
                    // An element of "tags" that is not an object gives a null jsonTag, and it is
                    // skipped.
                    if (jsonTag != null) {
                        chatUserTags.add(new ChatUserTag(jsonTag.optString("title"),jsonTag.optString("highlightColor")));
                    }
                }
            }

            // The profile is created even when "profile" is absent, in which case null is passed
            // on; the birthday switch, which is 0 when missing, and the tags are set on it after
            // construction.
            profile = new ProfileEntity(jsonProfile, langType);
            profile.setBirthdaySwitch(birthdaySwitch);
            profile.setTags(chatUserTags);
            commonInterestsLabel = jsonInfo.optString("commonInterestsLabel");
            commonInterestsTexts = jsonInfo.optString("commonInterestsTexts");

            // Created before the array check, so this list is empty rather than null when
            // "recommendReasons" is missing; elements that are not objects are dropped.
            recommendReasonEntities = new ArrayList<RecommendReasonEntity>();
            JSONArray jsonRecommendReasons = jsonInfo.optJSONArray("recommendReasons");
            if (jsonRecommendReasons != null) {
                for (int i = 0; i < jsonRecommendReasons.length(); i++) {
                    JSONObject jsonRecommendReason = jsonRecommendReasons.optJSONObject(i);
                    if (jsonRecommendReason != null) {
                        recommendReasonEntities.add(new RecommendReasonEntity(jsonRecommendReason));
                    }
                }
            }

            // Unlike the reasons list, commonInterestsNames stays null when this key is missing.
            JSONArray jsonCommonInterestsName = jsonInfo.optJSONArray("commonInterestsNames");
            if(jsonCommonInterestsName != null){
                commonInterestsNames = new ArrayList<>();
                for (int i = 0; i < jsonCommonInterestsName.length(); i++) {
                    commonInterestsNames.add(jsonCommonInterestsName.optString(i));
                }
            }

            // photosHost is filled only when "album" is present, and photosEntities only when the
            // album also holds a "photos" array; otherwise both keep their earlier values, which
            // are null on a new object.
            JSONObject jsonAlbum = jsonInfo.optJSONObject("album");
            if (jsonAlbum != null){
                photosHost = jsonAlbum.optString("host");
                JSONArray jsonPhotos = jsonAlbum.optJSONArray("photos");
                if (jsonPhotos != null){
                    photosEntities = new ArrayList<PhotosEntity>();
                    for (int i = 0; i < jsonPhotos.length(); i++) {
                        JSONObject jsonPhoto = jsonPhotos.optJSONObject(i);
                        // Every element is passed on, so the photo list is as long as the JSON
                        // array.
                        PhotosEntity photosEntity = new PhotosEntity(jsonPhoto);
                        photosEntities.add(photosEntity);
                    }
                }
            }
        }
    }

    /**
     * Parses dataJson anew on each call, so each caller gets its own object. Returns null when no
     * JSON was ever given or the stored text fails to parse, and a parse error is logged.
     */
    public JSONObject toJson() {
        JSONObject json ;
        if (dataJson != null){
            try {
                json = new JSONObject(dataJson);
                return json;
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
        return null;
    }

    @Override
    public boolean assertSelfNonNull() {
        // True if any one part is present: a profile that passes its own check, a non-null label
        // or texts, or at least one reason. optString returns an empty string for a missing key,
        // so label and texts are non-null after any non-null input, and only an object built from
        // null JSON fails here.
        return (null != profile && profile.assertSelfNonNull()) || null != commonInterestsLabel || null != commonInterestsTexts || (recommendReasonEntities != null && recommendReasonEntities.size() > 0);
    }

    public ProfileEntity getProfile() {
        return profile;
    }

    public void setProfile(ProfileEntity profile) {
        this.profile = profile;
    }

    public String getCommonInterestsLabel() {
        return commonInterestsLabel;
    }

    public String getCommonInterestsTexts() {
        return commonInterestsTexts;
    }

    public List<RecommendReasonEntity> getRecommendReasonEntities() {
        return recommendReasonEntities;
    }

    public ArrayList<PhotosEntity> getPhotosEntities() {
        return photosEntities;
    }

    public String getPhotosHost() {
        return photosHost;
    }

    public ArrayList<String> getCommonInterestsNames() {
        return commonInterestsNames;
    }

    public void setCommonInterestsNames(ArrayList<String> commonInterestsNames) {
        this.commonInterestsNames = commonInterestsNames;
    }
}
