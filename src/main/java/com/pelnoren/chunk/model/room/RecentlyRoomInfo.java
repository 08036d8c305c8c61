/*
 * ORMLite row for a room the current user visited: room code, id, name, password flag, member
 * count, cover, visit time, visiting user id and type. The two building constructors snapshot
 * either a RoomEntity or a VoiceChatRoomEntity. Both stamp the visit time from
 * TimeFormat.getServerTimeMillisByLocal and the user id from BaseUserConfig. ORMLite uses the
 * empty constructor to create instances when it reads rows back. Every setter except setType
 * returns this, so calls can be chained.
 */
package com.pelnoren.chunk.model.room;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 历史房间表
 */
@DatabaseTable(tableName = "RecentlyRoomInfo")
public class RecentlyRoomInfo {
    /**
     * ORMLite assigns the id when the row is inserted, so a new object should leave it at 0.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "roomCode")
    private String roomCode;
    @DatabaseField(columnName = "roomId")
    private String roomId;
    @DatabaseField(columnName = "roomName")
    private String roomName;
    /**
     * Int flag. The voice chat constructor writes 1 or 0, and the RoomEntity constructor copies
     * getIsPrivate unchanged.
     */
    @DatabaseField(columnName = "hasPassword")
    private int hasPassword;
    @DatabaseField(columnName = "memberNum")
    private int memberNum;
    /**
     * Holds the owner's portrait, not a separate cover, and stays null when the room has no owner.
     */
    @DatabaseField(columnName = "roomCover")
    private String roomCover;

    /**
     * Taken from TimeFormat.getServerTimeMillisByLocal when the object is built, not when it is
     * saved.
     */
    @DatabaseField(columnName = "visitTime")
    private long visitTime;

    /**
     * Id of the user logged in at build time, which tells apart rows written under different
     * accounts.
     */
    @DatabaseField(columnName = "visitUserId")
    private int visitUserId;

    @DatabaseField(columnName = "type")
    private String type;

    /**
     * roomEntity must be non-null; every field is read from it.
     */
    public RecentlyRoomInfo(RoomEntity roomEntity) {
        roomCode = roomEntity.getRoomCode();
        roomId = roomEntity.getRoomId();
        roomName = roomEntity.getName();
        hasPassword = roomEntity.getIsPrivate();
        memberNum = roomEntity.getMemberNum();
        BaseUserEntity owner = roomEntity.getOwner();
        if (owner != null) {
            roomCover = owner.getPortrait();
        }
        visitTime = TimeFormat.getServerTimeMillisByLocal();
        visitUserId = BaseUserConfig.ins().getUserIdInt();
        type = roomEntity.getType();
    }

    public RecentlyRoomInfo(VoiceChatRoomEntity voiceChatRoomEntity) {
        roomCode = voiceChatRoomEntity.getRoomCode();
        roomId = voiceChatRoomEntity.getRoomId();
        roomName = voiceChatRoomEntity.getName();
        // The boolean is stored as 1 or 0 to fit the int column.
        hasPassword = voiceChatRoomEntity.hasPassword() ? 1 : 0;
        memberNum = voiceChatRoomEntity.getMemberNum();
        BaseUserEntity owner = voiceChatRoomEntity.getOwner();
        if (owner != null) {
            roomCover = owner.getPortrait();
        }
        visitTime = TimeFormat.getServerTimeMillisByLocal();
        visitUserId = BaseUserConfig.ins().getUserIdInt();
        // The type is fixed to the VoiceChat enum value instead of being read from the entity.
        type = RoomConfig.RoomTypeEnum.VoiceChat.type;
    }

    /**
     * Required by ORMLite to instantiate rows. Every field stays at its default until ORMLite
     * fills it.
     */
    public RecentlyRoomInfo() {

    }

    public int getId() {
        return id;
    }

    public RecentlyRoomInfo setId(int id) {
        this.id = id;
        return this;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public RecentlyRoomInfo setRoomCode(String roomCode) {
        this.roomCode = roomCode;
        return this;
    }

    public String getRoomId() {
        return roomId;
    }

    public RecentlyRoomInfo setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public String getName() {
        return roomName;
    }

    public RecentlyRoomInfo setName(String name) {
        this.roomName = name;
        return this;
    }

    public int getHasPassword() {
        return hasPassword;
    }

    public RecentlyRoomInfo setHasPassword(int hasPassword) {
        this.hasPassword = hasPassword;
        return this;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public RecentlyRoomInfo setMemberNum(int memberNum) {
        this.memberNum = memberNum;
        return this;
    }

    public String getRoomCover() {
        return roomCover;
    }

    /**
     * Despite its name, this sets roomCover, the value returned by getRoomCover, from a plain
     * string.
     */
    public RecentlyRoomInfo setOwner(String roomCover) {
        this.roomCover = roomCover;
        return this;
    }

    public long getVisitTime() {
        return visitTime;
    }

    public RecentlyRoomInfo setVisitTime(long visitTime) {
        this.visitTime = visitTime;
        return this;
    }

    public int getVisitUserId() {
        return visitUserId;
    }

    public RecentlyRoomInfo setVisitUserId(int visitUserId) {
        this.visitUserId = visitUserId;
        return this;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns void, unlike the other setters, so it cannot end a chain.
     */
    public void setType(String type) {
        this.type = type;
    }
}
