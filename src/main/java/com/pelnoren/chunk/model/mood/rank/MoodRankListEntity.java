/*
 * Holds one feed entry of the rank list: its id, title, type, cover, MV and chorus flags, the
 * posting user, a merged chorus user and the users who sent gifts. It also holds three layout
 * values that are not read from JSON. MoodRankHomeEntity sets span, virtualPosition and
 * virtualPositionType right after parsing each feed, and all twelve values are carried in the
 * Parcel form.
 */
package com.pelnoren.chunk.model.mood.rank;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoodRankListEntity implements IEntity, Parcelable{
    private String feedId;
    //视频或音频名称
    private String title;
    //类型
    private int type;
    private String cover;
    //是否mv 1 : 是 0 : 否
    private int isMv;
    //合唱状态
    private int chorusStatus;
    //用户信息，兼容合唱作品
    private BaseUserEntity user;
    //合唱合并后的用户信息
    private BaseUserEntity chorusUser;
    //礼物赠送用户信息
    private List<BaseUserEntity> giftUsers;

    //gridView 占用的格 1：占用一个格子 2：占用2个格子
    private int span;
    //虚拟的position，用于删除，添加数据时的正确的定位
    private int virtualPosition;
    //0: 第一个 1: 第二、三个 2: 其余
    private int virtualPositionType;

    /**
     * An entry made here keeps feedId and title null and so fails assertSelfNonNull; no setter in
     * this class can fill them.
     */
    public MoodRankListEntity() {
        super();
    }

    public MoodRankListEntity(JSONObject jsonObject) {
        super();
        initSelf(jsonObject);
    }

    /**
     * Reads all twelve values in the exact order writeToParcel writes them, including the two user
     * parcelables and the typed gift list. Any change to one side must be made on the other.
     */
    protected MoodRankListEntity(Parcel in) {
        feedId = in.readString();
        title = in.readString();
        type = in.readInt();
        cover = in.readString();
        isMv = in.readInt();
        chorusStatus = in.readInt();
        user = in.readParcelable(BaseUserEntity.class.getClassLoader());
        chorusUser = in.readParcelable(BaseUserEntity.class.getClassLoader());
        giftUsers = in.createTypedArrayList(BaseUserEntity.CREATOR);
        span = in.readInt();
        virtualPosition = in.readInt();
        virtualPositionType = in.readInt();
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // A null object changes nothing. Absent string keys read as empty strings and absent int
        // keys as 0, so isMv and chorusStatus default to 0.
        if (jsonObject != null) {
            feedId = jsonObject.optString("feedId");
            title = jsonObject.optString("title");
            type = jsonObject.optInt("type");
            cover = jsonObject.optString("cover");
            isMv = jsonObject.optInt("isMv");
            chorusStatus = jsonObject.optInt("chorusStatus");
            JSONObject jsonUserEntity = jsonObject.optJSONObject("user")
                    ;
            // Absent or non-object user entries leave user, chorusUser and giftUsers as they were.
            // Calling initSelf again on an existing instance therefore keeps the old values for
            // keys the new JSON lacks.
            if (jsonUserEntity != null) {
                user = new BaseUserEntity(jsonUserEntity);
            }
            JSONObject jsonChorusUser = jsonObject.optJSONObject("chorusUser");
            if (jsonChorusUser != null) {
                chorusUser = new BaseUserEntity(jsonChorusUser);
            }
            JSONArray jsonArray = jsonObject.optJSONArray("giftUsers");
            // giftUsers stays null for a missing or empty array. Non-object elements are skipped,
            // so the list can be shorter than the array.
            if (jsonArray != null && jsonArray.length() > 0) {
                giftUsers = new ArrayList<>();
                JSONObject jsonObject2;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject2 = jsonArray.optJSONObject(i);
                    if (jsonObject2 != null) {
                        giftUsers.add(new BaseUserEntity(jsonObject2));
                    }
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Because optString without a fallback returns an empty string, any non-null JSON object
        // passes this check. Only an instance never given JSON, or given null, fails.
        return feedId != null && title != null;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getCover() {
        return cover;
    }

    public boolean isMv() {
        // Only the exact value 1 counts as an MV; 0, a missing key or any other number reads as
        // false.
        return isMv == 1;
    }

    public int getChorusStatus() {
        return chorusStatus;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public BaseUserEntity getChorusUser() {
        return chorusUser;
    }

    public List<BaseUserEntity> getGiftUsers() {
        return giftUsers;
    }

    public int getSpan() {
        return span;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public int getVirtualPosition() {
        return virtualPosition;
    }

    public void setVirtualPosition(int virtualPosition) {
        this.virtualPosition = virtualPosition;
    }

    public int getVirtualPositionType() {
        return virtualPositionType;
    }

    public void setVirtualPositionType(int virtualPositionType) {
        this.virtualPositionType = virtualPositionType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(feedId);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(cover);
        dest.writeInt(isMv);
        dest.writeInt(chorusStatus);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(chorusUser, flags);
        dest.writeTypedList(giftUsers);
        dest.writeInt(span);
        dest.writeInt(virtualPosition);
        dest.writeInt(virtualPositionType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MoodRankListEntity> CREATOR = new Creator<MoodRankListEntity>() {
        @Override
        public MoodRankListEntity createFromParcel(Parcel in) {
            return new MoodRankListEntity(in);
        }

        @Override
        public MoodRankListEntity[] newArray(int size) {
            return new MoodRankListEntity[size];
        }
    };
}
