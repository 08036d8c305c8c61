/*
 * Extends the base user data with follow-list details: online state, relationship code, a title
 * string, the room the user is in, a creation time and a pinned flag. These are read from JSON in
 * the initSelf override and carried through a Parcel after the superclass's own fields.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FollowUserEntity extends BaseUserEntity implements Parcelable {
    private int isOnline;
    private int relationShip;
    private String integralTitle;
    private SketchyRoomEntity currentRoom;
    private long createTime;
    private int isTop;

    /**
     * This type's fields are set only inside initSelf. They have no initializers, so values
     * written by an overriding initSelf while the superclass constructor runs are not reset after
     * it returns.
     */
    public FollowUserEntity(JSONObject jsonData) {
        super(jsonData);
    }

    public long getCreateTime() {
        return createTime;
    }
    public boolean isTop(){
        // Only the value 1 counts as pinned; any other number, including the 0 given for a missing
        // key, is false.
        return isTop == 1;
    }

    @Override
    public void initSelf(JSONObject jsonData) {
        super.initSelf(jsonData);
        // The superclass fields are parsed first, then this type's fields, with 0 or "" for
        // missing keys.
        if (jsonData != null){
            isOnline = jsonData.optInt("isOnline",0);
            relationShip = jsonData.optInt("relationShip",0);
            integralTitle = jsonData.optString("integralTitle","");
            // currentRoom is always an object here, even when "currentRoom" is absent.
            currentRoom = new SketchyRoomEntity(jsonData.optJSONObject("currentRoom"));
            createTime = jsonData.optLong("createTime",0);
            isTop = jsonData.optInt("isTop",0);
        }else{
            // On null input the title becomes "" and the room comes from buildFancied, so the
            // title check in assertSelfNonNull passes and the result rests on the superclass check
            // alone.
            integralTitle = "";
            currentRoom = SketchyRoomEntity.buildFancied();
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull() && integralTitle != null;
    }

    public int getIsOnline() {
        return isOnline;
    }
    public void setIsOnline(int isOnline){
        this.isOnline = isOnline;
    }

    public boolean isOnline(){
        return isOnline == 1;
    }

    public int getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(int relationShip) {
        this.relationShip = relationShip;
    }

    public String getIntegralTitle() {
        return integralTitle;
    }

    public void setIntegralTitle(String integralTitle) {
        this.integralTitle = integralTitle;
    }

    public SketchyRoomEntity getCurrentRoom() {
        return currentRoom;
    }

    public void setCurrentRoom(SketchyRoomEntity currentRoom){
        this.currentRoom = currentRoom;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part goes first, which is why the Parcel constructor calls super(in)
        // before reading createTime, isOnline, relationShip, title, room and isTop in this order.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.createTime);
        dest.writeInt(this.isOnline);
        dest.writeInt(this.relationShip);
        dest.writeString(this.integralTitle);
        dest.writeParcelable(this.currentRoom, flags);
        dest.writeInt(this.isTop);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FollowUserEntity> CREATOR = new Creator<FollowUserEntity>() {
        @Override
        public FollowUserEntity createFromParcel(Parcel source) {
            return new FollowUserEntity(source);
        }

        @Override
        public FollowUserEntity[] newArray(int size) {
            return new FollowUserEntity[size];
        }
    };

    protected FollowUserEntity(Parcel in) {
        super(in);
        this.createTime = in.readLong();
        this.isOnline = in.readInt();
        this.relationShip = in.readInt();
        this.integralTitle = in.readString();
        this.currentRoom = in.readParcelable(SketchyRoomEntity.class.getClassLoader());
        this.isTop = in.readInt();
    }
}
