/*
 * Describes one family member: the user, their family info, an online flag, a pendant, the current
 * room and two timestamps. It is parsed from JSON and carried as a Parcelable. Nested objects are
 * built only when their keys exist, and they go into the parcel as nested Parcelables read back
 * with their own class loaders. assertSelfNonNull treats a member without a user as unusable.
 */
package com.pelnoren.chunk.model.family;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;

import org.json.JSONObject;

/*
"user":"用户信息",
"userFamilyInfo":"UserFamilyInfo",
"isOnline":"是否在线",
"pendant":"当前装饰品",
"currentRoom":"当前房间",
"joinTime":"入团时间",
"mutedTime":"禁麦结束时间"
 */
public class FamilyMemberEntity implements IEntity,Parcelable {
    private BaseUserEntity user;
    private UserFamilyInfoEntity userFamilyInfo;
    private int isOnline;
    private String pendant;
    private SketchyRoomEntity currentRoom;
    private long joinTime;
    private long mutedTime;

    public FamilyMemberEntity(JSONObject json) {
        this.initSelf(json);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order user, userFamilyInfo, isOnline, pendant, currentRoom, joinTime, mutedTime must
        // match the Parcel constructor field for field. A nested object left null because its key
        // was absent is still written, as a null Parcelable that reads back as null.
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.userFamilyInfo, flags);
        dest.writeInt(this.isOnline);
        dest.writeString(this.pendant);
        dest.writeParcelable(this.currentRoom, flags);
        dest.writeLong(this.joinTime);
        dest.writeLong(this.mutedTime);
    }

    protected FamilyMemberEntity(Parcel in) {
        this.user = in.readParcelable(BaseUserEntity.class.getClassLoader());
        this.userFamilyInfo = in.readParcelable(UserFamilyInfoEntity.class.getClassLoader());
        this.isOnline = in.readInt();
        this.pendant = in.readString();
        this.currentRoom = in.readParcelable(SketchyRoomEntity.class.getClassLoader());
        this.joinTime = in.readLong();
        this.mutedTime = in.readLong();
    }

    public static final Parcelable.Creator<FamilyMemberEntity> CREATOR = new Parcelable.Creator<FamilyMemberEntity>() {
        @Override
        public FamilyMemberEntity createFromParcel(Parcel source) {
            return new FamilyMemberEntity(source);
        }

        @Override
        public FamilyMemberEntity[] newArray(int size) {
            return new FamilyMemberEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject json) {
        // A null json leaves every field at its default, including a null user, so
        // assertSelfNonNull fails for it.
        if(json==null) return;
        // has() guards each nested object, so a missing key keeps the field null. A present key
        // whose value is not an object still reaches the constructor, as null from optJSONObject.
        if(json.has("user")){
            user = new BaseUserEntity(json.optJSONObject("user"));
        }
        if(json.has("userFamilyInfo")){
            userFamilyInfo = new UserFamilyInfoEntity(json.optJSONObject("userFamilyInfo"));
        }
        // isOnline is stored as the raw int, and getIsOnline reports true only for 1. Missing
        // timestamps become 0.
        isOnline = json.optInt("isOnline");
        pendant = json.optString("pendant");
        joinTime = json.optLong("joinTime");
        if(json.has("currentRoom")) {
            currentRoom = new SketchyRoomEntity(json.optJSONObject("currentRoom"));
        }
        mutedTime = json.optLong("mutedTime");
    }

    @Override
    public boolean assertSelfNonNull() {
        return user!=null;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public UserFamilyInfoEntity getUserFamilyInfo() {
        return userFamilyInfo;
    }

    public boolean getIsOnline() {
        return isOnline == 1;
    }

    public String getPendant() {
        return pendant;
    }

    public SketchyRoomEntity getCurrentRoom() {
        return currentRoom;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public long getMutedTime() {
        return mutedTime;
    }

    /**
     * Lets callers change the mute end time locally, and the new value is included when the member
     * is parceled.
     */
    public void setMutedTime(long mutedTime) {
        this.mutedTime = mutedTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
