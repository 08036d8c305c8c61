/*
 * Holds one recommended activity tied to a room, with its ids, texts, start and end times, an
 * optional user and the JSON text it was built from. initSelf fills the fields from a JSONObject.
 * writeToParcel and the Parcel constructor move the same nine fields in one fixed order.
 * assertSelfNonNull accepts any state of the object.
 */
package com.pelnoren.chunk.model.ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 首页-悬浮推荐活动
 *
 * @see #initSelf初始化
 * @see #assertSelfNonNull()验证非空
 */
public class ActivityRoomRecommendationEntity implements IEntity, Parcelable {
    private                  int                 activityId;
    private                  String              name;
    private                  String              intro;
    private                  String              roomCode;
    private                  int                 roomId;
    private                  long                startTime;
    private                  long                endTime;
    private                  BaseUserEntity      userEntity;
    /**
     * String form of the whole source object; it has no setter, so only initSelf or unparceling
     * sets it.
     */
    private                  String              json;

    /**
     * Leaves every field at its default; setters or initSelf fill them afterwards.
     */
    public ActivityRoomRecommendationEntity() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in the Parcel constructor field for field, or values
        // land in the wrong fields or later reads fail.
        dest.writeInt(this.activityId);
        dest.writeString(this.name);
        dest.writeString(this.intro);
        dest.writeString(this.roomCode);
        dest.writeInt(this.roomId);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        // userEntity may be null here; the matching readParcelable then returns null.
        dest.writeParcelable(this.userEntity, flags);
        dest.writeString(this.json);
    }

    protected ActivityRoomRecommendationEntity(Parcel in) {
        this.activityId = in.readInt();
        this.name = in.readString();
        this.intro = in.readString();
        this.roomCode = in.readString();
        this.roomId = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        // The class loader lets the framework find BaseUserEntity's CREATOR while unparceling.
        this.userEntity = in.readParcelable(BaseUserEntity.class.getClassLoader());
        this.json = in.readString();
    }

    public static final Creator<ActivityRoomRecommendationEntity> CREATOR = new Creator<ActivityRoomRecommendationEntity>() {
        @Override
        public ActivityRoomRecommendationEntity createFromParcel(Parcel source) {
            return new ActivityRoomRecommendationEntity(source);
        }

        @Override
        public ActivityRoomRecommendationEntity[] newArray(int size) {
            return new ActivityRoomRecommendationEntity[size];
        }
    };

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public BaseUserEntity getUserEntity() {
        return userEntity;
    }

    public void setUserEntity(BaseUserEntity userEntity) {
        this.userEntity = userEntity;
    }

    public String getJson() {
        return json;
    }

    @Override
    public void initSelf(JSONObject json) {
        // A null object changes nothing, so any values set earlier stay in place.
        if (null == json) {
            return;
        }
        this.json = json.toString();

        // Missing numeric keys give 0 instead of failing, so an absent roomId cannot be told apart
        // from a room id of 0.
        activityId = json.optInt("activityId");
        name = json.optString("name");
        intro = json.optString("intro");
        roomCode = json.optString("roomCode");
        roomId = json.optInt("roomId");
        startTime = json.optLong("startTime");
        endTime = json.optLong("endTime");

        // The user is replaced only when "user" is present; a payload without it keeps any earlier
        // userEntity.
        JSONObject jUser = json.optJSONObject("user");
        if (jUser != null) {
            userEntity = new BaseUserEntity(jUser);
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }
}
