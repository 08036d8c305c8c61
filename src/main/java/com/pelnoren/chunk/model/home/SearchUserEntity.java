/*
 * Pairs a user's base info with that user's room info, built from a JSON object with user and
 * partyInfo keys. The JSON constructor delegates to initSelf. The Parcel constructor and
 * writeToParcel carry both parts in the same order so the object can travel between Android
 * components. assertSelfNonNull reports whether both parts exist and the user part passes its own
 * check.
 */
package com.pelnoren.chunk.model.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class SearchUserEntity implements IEntity, Parcelable {

    /**
     * 用户基本信息
     */
    private BaseUserEntity homeUserInfo;
    /**
     * 房间基本信息
     */
    private PartyInfo partyInfo;

    public SearchUserEntity(JSONObject jsonObject) {
        // All JSON parsing goes through initSelf, so construction and the IEntity reload share one
        // path.
        initSelf(jsonObject);
    }

    /**
     * Reads the user first and the party info second, mirroring writeToParcel. Each nested object
     * is rebuilt with its own class loader.
     */
    protected SearchUserEntity(Parcel in) {
        homeUserInfo = in.readParcelable(BaseUserEntity.class.getClassLoader());
        partyInfo = in.readParcelable(PartyInfo.class.getClassLoader());
    }

    public static final Creator<SearchUserEntity> CREATOR = new Creator<SearchUserEntity>() {
        @Override
        public SearchUserEntity createFromParcel(Parcel in) {
            return new SearchUserEntity(in);
        }

        @Override
        public SearchUserEntity[] newArray(int size) {
            return new SearchUserEntity[size];
        }
    };

    public BaseUserEntity getHomeUserInfo() {
        return homeUserInfo;
    }

    public PartyInfo getPartyInfo() {
        return partyInfo;
    }

    @Override
    public void initSelf(JSONObject obj) {
        if (obj != null) {
            homeUserInfo = new BaseUserEntity(obj.optJSONObject("user"));
            partyInfo = new PartyInfo(obj.optJSONObject("partyInfo"));
        } else {
            homeUserInfo = null;
            partyInfo = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // The null checks come before the user's own check, so after a null object this returns
        // false instead of throwing. The party info is only checked for presence.
        return homeUserInfo != null && partyInfo != null && homeUserInfo.assertSelfNonNull();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(homeUserInfo, flags);
        dest.writeParcelable(partyInfo, flags);
    }
}
