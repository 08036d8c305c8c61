/*
 * Holds one grab-singing room, parsed from a JSON object or restored from a Parcel, and exposes
 * its id, status, styles, name, member count, auto-start flag and mode through getters and boolean
 * checks. The JSON path goes through initSelf. The Parcel path reads fields in exactly the order
 * writeToParcel writes them, so those two methods must always change together.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.room.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import java.util.Objects;

import org.json.JSONObject;

public class GoldenMelodyGrabRoomEntity implements Parcelable, IEntity {

    /**
     * status : 0:准备中，1:游戏中
     * grabStyles : 抢唱风格
     * name : 房间名称
     * memberNum : 房间人数
     * isAutoStart : 是否可以自动开始
     */

    private String roomId;
    private int status;
    private MultiLanguageString grabStyles;
    private MultiLanguageString name;
    private int memberNum;
    private int isAutoStart;

    public GoldenMelodyGrabRoomEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * Reads roomId, status, grabStyles, name, memberNum, isAutoStart and then mode, in the same
     * order writeToParcel writes them; adding or moving a field on only one side shifts every
     * later read.
     */
    protected GoldenMelodyGrabRoomEntity(Parcel in) {
        roomId = in.readString();
        status = in.readInt();
        grabStyles = in.readParcelable(MultiLanguageString.class.getClassLoader());
        name = in.readParcelable(MultiLanguageString.class.getClassLoader());
        memberNum = in.readInt();
        isAutoStart = in.readInt();
        mode = in.readString();
    }

    public static final Creator<GoldenMelodyGrabRoomEntity> CREATOR = new Creator<GoldenMelodyGrabRoomEntity>() {
        @Override
        public GoldenMelodyGrabRoomEntity createFromParcel(Parcel in) {
            return new GoldenMelodyGrabRoomEntity(in);
        }

        @Override
        public GoldenMelodyGrabRoomEntity[] newArray(int size) {
            return new GoldenMelodyGrabRoomEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeInt(status);
        dest.writeParcelable(grabStyles, flags);
        dest.writeParcelable(name, flags);
        dest.writeInt(memberNum);
        dest.writeInt(isAutoStart);
        dest.writeString(mode);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // A null object leaves every field at its default, so roomId stays null and
        // assertSelfNonNull returns false.
        if (jsonObject == null) {
            return;
        }
        roomId = jsonObject.optString("roomId");
        status = jsonObject.optInt("status");
        // grabStyles and name are set only when their key holds a JSON object; otherwise they stay
        // null.
        JSONObject grabStylesJson = jsonObject.optJSONObject("grabStyles");
        if (grabStylesJson != null) {
            grabStyles = new MultiLanguageString(grabStylesJson);
        }
        JSONObject nameJson = jsonObject.optJSONObject("name");
        if (nameJson != null) {
            name = new MultiLanguageString(nameJson);
        }
        memberNum = jsonObject.optInt("memberNum");
        isAutoStart = jsonObject.optInt("isAutoStart");
        mode = jsonObject.optString("mode");
    }

    @Override
    public boolean assertSelfNonNull() {
        // optString gives an empty string rather than null for a missing key, so after a non-null
        // JSON object this returns true even when roomId was absent.
        return roomId != null;
    }


    public String getRoomId() {
        return roomId;
    }

    public int getStatus() {
        return status;
    }

    public boolean hasPreparing() {
        return status == 0;
    }

    public boolean hasGame() {
        return status == 1;
    }

    public MultiLanguageString getGrabStyles() {
        return grabStyles;
    }

    public MultiLanguageString getName() {
        return name;
    }

    public int getMemberNum() {
        return memberNum;
    }

    /**
     * Only the value 1 counts as auto-start; 0 and any other number give false.
     */
    public boolean isAutoStart() {
        return isAutoStart == 1;
    }

    public String mode;

    public String getMode() {
        return mode;
    }

    public int getIsAutoStart() {
        return isAutoStart;
    }

    /**
     * Objects.equals makes a null mode return false instead of throwing.
     */
    public boolean hasModePk() {
        return Objects.equals(mode, "pk");
    }

    public boolean hasModeMatch() {
        return Objects.equals(mode, "match");
    }
}
