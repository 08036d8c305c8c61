/*
 * Holds one row of a friend or conversation list. A row is either a single-chat friend, built from
 * a user entity or from JSON, or a group conversation that wraps a chat group and the user's
 * personal attributes for it. conversationType is fixed when the object is built. It decides which
 * group fields writeToParcel writes and the Parcel constructor reads back, so those two methods
 * must keep the same order and the same conditions. initSelf fills the friend-only fields from
 * JSON and resets them to defaults when it gets null.
 */
package com.pelnoren.chunk.model.user.social;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.common.location.LocationUtil;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.ChatGroupPersonalAttrsEntity;
import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.vip.VIPChatGroupEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.LocationEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;

import org.json.JSONObject;

/**
 * 好友
 */

public class FriendsInfo extends BaseUserEntity {

    private boolean     isOnline;
    private SketchyRoomEntity currentRoom;

    /**
     * Raw relation code taken as-is from the JSON; its values are not interpreted in this class
     * and can be changed afterwards through setRelationShip.
     */
    private int relationShip;
    private boolean locationSwitch;
    private String  locationInfo;
    private boolean isTop;
    private boolean hasCouple;
    private long    createTime;
    private final   int conversationType;//会话类型：1 单聊，3 VIP 群，4 家族群
    private final AbsChatGroupEntity             chatGroup;//会话
    /**
     * Set only for group conversations; it stays null for single-chat rows, as does chatGroup.
     */
    private final ChatGroupPersonalAttrsEntity groupPersonalAttrs;

    /**
     * Builds a single-chat row by copying the base user's data through the inherited update, then
     * fixes the type to 1 with no group.
     */
    public FriendsInfo(BaseUserEntity friendsInfo) {
        update(friendsInfo);
        conversationType = 1;
        chatGroup = null;
        groupPersonalAttrs = null;
    }

    /**
     * Builds a group-conversation row. No base user data is set here. A VIP group gives type 3 and
     * a family group gives type 4, so a FamilyChatGroupEntity is later written and read back as
     * type 4.
     */
    public FriendsInfo(AbsChatGroupEntity chatGroup,ChatGroupPersonalAttrsEntity groupPersonalAttrs) {
        this.chatGroup = chatGroup;
        this.groupPersonalAttrs = groupPersonalAttrs;
        if (chatGroup instanceof VIPChatGroupEntity){
            conversationType = 3;
        }else if (chatGroup instanceof FamilyChatGroupEntity){
            conversationType = 4;
        }else{
            // Any other group class, and a null chatGroup, also falls back to type 3.
            conversationType = 3;
        }
    }

    /**
     * JSON-built rows are always single chats; the superclass constructor handles the parsing of
     * the user fields.
     */
    public FriendsInfo(JSONObject jsonObject) {
        super(jsonObject);
        conversationType = 1;
        chatGroup = null;
        groupPersonalAttrs = null;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if (jsonObject != null) {
            createTime = jsonObject.optLong("createTime");
            isOnline = jsonObject.optInt("isOnline") == 1;
            relationShip = jsonObject.optInt("relationShip");
            JSONObject jsonRoom = null;
            // "currentRoom" wins over "room". If "currentRoom" exists but is not an object,
            // jsonRoom stays null and "room" is not tried. When no room is found, currentRoom
            // keeps any earlier value instead of being cleared.
            if (jsonObject.has("currentRoom")) {
                jsonRoom = jsonObject.optJSONObject("currentRoom");
            } else if (jsonObject.has("room")) {
                jsonRoom = jsonObject.optJSONObject("room");
            }
            if (jsonRoom != null) {
                currentRoom = new SketchyRoomEntity(jsonRoom);
            }
            locationSwitch = jsonObject.optInt("locationSwitch") == 1;

            JSONObject jsonLocation = jsonObject.optJSONObject("location");
            if (jsonLocation != null) {
                // Stores only a display string built by LocationUtil, not the raw location. Like
                // currentRoom, it is left untouched when "location" is missing.
                locationInfo = LocationUtil.getDisplayLocation(new LocationEntity(jsonLocation));
            }
            // Flags count as true only for the value 1. A missing key reads as 0, which gives
            // false.
            isTop = jsonObject.optInt("isTop", 0) == 1;
            hasCouple = jsonObject.optInt("hasCouple",0) == 1;
        } else {
            createTime = 0;
            isOnline = false;
            relationShip = 0;
            currentRoom = null;
            locationSwitch = false;
            locationInfo = null;
            isTop = false;
            hasCouple = false;
        }
    }

    public boolean isOnline() {
        return isOnline;
    }

    public SketchyRoomEntity getCurrentRoom() {
        return currentRoom;
    }

    public int getRelationShip() {
        return relationShip;
    }

    /**
     * Returns this so calls can be chained.
     */
    public FriendsInfo setRelationShip(int relationShip) {
        this.relationShip = relationShip;
        return this;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getLocationInfo() {
        return locationInfo;
    }

    public boolean hasLocationSwitch() {
        return locationSwitch;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        this.isTop = top;
    }

    public boolean hasCouple(){
        return hasCouple;
    }

    public AbsChatGroupEntity getChatGroup() {
        return chatGroup;
    }

    public ChatGroupPersonalAttrsEntity getGroupPersonalAttrs() {
        return groupPersonalAttrs;
    }

    public int getConversationType() {
        return conversationType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.currentRoom, flags);
        dest.writeInt(this.relationShip);
        dest.writeLong(this.createTime);
        dest.writeByte(this.locationSwitch ? (byte) 1 : (byte) 0);
        dest.writeString(this.locationInfo);
        dest.writeInt(this.isTop ? 1 : 0);
        dest.writeInt(this.hasCouple ? 1 : 0);
        dest.writeInt(conversationType);
        // Both group types write the same two objects. Type 1 writes nothing after the type int.
        if (conversationType == 4){
            dest.writeParcelable(chatGroup,flags);
            dest.writeParcelable(groupPersonalAttrs,flags);
        }else if (conversationType == 3){
            dest.writeParcelable(chatGroup,flags);
            dest.writeParcelable(groupPersonalAttrs,flags);
        }
    }

    /**
     * Reads in exactly the order writeToParcel wrote. For type 4 it uses the family group's class
     * loader and for type 3 the VIP group's.
     */
    protected FriendsInfo(Parcel in) {
        super(in);
        this.isOnline = in.readByte() != 0;
        this.currentRoom = in.readParcelable(SketchyRoomEntity.class.getClassLoader());
        this.relationShip = in.readInt();
        this.createTime = in.readLong();
        this.locationSwitch = in.readByte() != 0;
        this.locationInfo = in.readString();
        this.isTop = in.readInt() == 1;
        this.hasCouple = in.readInt() == 1;
        this.conversationType = in.readInt();
        if (conversationType == 4){
            chatGroup = in.readParcelable(FamilyChatGroupEntity.class.getClassLoader());
            groupPersonalAttrs = in.readParcelable(ChatGroupPersonalAttrsEntity.class.getClassLoader());
        }else if (conversationType == 3){
            chatGroup = in.readParcelable(VIPChatGroupEntity.class.getClassLoader());
            groupPersonalAttrs = in.readParcelable(ChatGroupPersonalAttrsEntity.class.getClassLoader());
        }else if (conversationType == 1){
            chatGroup = null;
            groupPersonalAttrs = null;
        }else{
            chatGroup = null;
            groupPersonalAttrs = null;
        }
    }

    /**
     * Lets Android rebuild a FriendsInfo through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<FriendsInfo> CREATOR = new Parcelable.Creator<FriendsInfo>() {
        @Override
        public FriendsInfo createFromParcel(Parcel source) {
            return new FriendsInfo(source);
        }

        @Override
        public FriendsInfo[] newArray(int size) {
            return new FriendsInfo[size];
        }
    };
}
