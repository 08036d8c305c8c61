/*
 * Holds one party listing, built either from a server JSON object or from a Parcel so it can be
 * passed between Android components. Besides the raw fields, it answers two time questions against
 * the server clock from TimeFormat: whether the party has begun, and whether it begins within the
 * coming day. Only the member count and member list can change after construction.
 */
package com.pelnoren.chunk.model.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartyInfo implements Parcelable {
    public static final Creator<PartyInfo> CREATOR = new Creator<PartyInfo>() {
        @Override
        public PartyInfo createFromParcel(Parcel in) {
            return new PartyInfo(in);
        }

        @Override
        public PartyInfo[] newArray(int size) {
            return new PartyInfo[size];
        }
    };

    private final int partyId;
    private final String name;
    private final long beginTime;
    private final String templateUrl;
    private final String detailLink;
    private final boolean hasCancel;

    private final SketchyRoomEntity room;
    private int membersCount;
    private ArrayList<BaseUserEntity> memberInfo;

    /**
     * Final fields may be assigned only once, so values are first gathered in locals with zero,
     * false or null defaults and then assigned together at the end. A null object leaves those
     * defaults.
     */
    public PartyInfo(JSONObject object) {
        int tempPartyId = 0;
        String tempName = null;
        long tempBeginTime = 0;
        String tempTemplate = null;
        int tempMemberCount = 0;
        String tempDetailLink = null;
        boolean tempHasCancel = false;
        SketchyRoomEntity tempEntity = null;
        ArrayList<BaseUserEntity> tempUsers = null;
        if (object != null) {
            tempPartyId = object.optInt("partyId");
            tempName = object.optString("name");
            tempBeginTime = object.optLong("beginTime");
            tempTemplate = object.optString("templateUrl");
            tempMemberCount = object.optInt("membersCount");
            tempDetailLink = object.optString("detailLink");
            // Only 1 means cancelled.
            tempHasCancel = object.optInt("hasCancel") == 1;
            // A room entity is created even when "room" is missing, so getRoom is non-null for any
            // non-null object.
            tempEntity = new SketchyRoomEntity(object.optJSONObject("room"));
            // A missing "members" array leaves the member list null, not empty.
            JSONArray array = object.optJSONArray("members");
            if (array != null) {
                tempUsers = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    tempUsers.add(new BaseUserEntity(array.optJSONObject(i)));
                }
            }
        }
        this.partyId = tempPartyId;
        this.name = tempName;
        this.beginTime = tempBeginTime;
        this.templateUrl = tempTemplate;
        setMembersCount(tempMemberCount);
        this.detailLink = tempDetailLink;
        this.hasCancel = tempHasCancel;
        this.room = tempEntity;
        setMemberInfo(tempUsers);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later value.
     */
    private PartyInfo(Parcel in) {
        partyId = in.readInt();
        name = in.readString();
        beginTime = in.readLong();
        templateUrl = in.readString();
        membersCount = in.readInt();
        detailLink = in.readString();
        hasCancel = in.readByte() != 0;
        room = in.readParcelable(SketchyRoomEntity.class.getClassLoader());
        // createTypedArrayList returns null when a null list was written, so a null member list
        // survives the round trip as null.
        memberInfo = in.createTypedArrayList(BaseUserEntity.CREATOR);
    }

    public int getPartyId() {
        return partyId;
    }

    public String getName() {
        return name;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public int getMembersCount() {
        return membersCount;
    }

    public void setMembersCount(int membersCount) {
        this.membersCount = membersCount;
    }

    public String getDetailLink() {
        return detailLink;
    }

    public boolean hasCancel() {
        return hasCancel;
    }

    public SketchyRoomEntity getRoom() {
        return room;
    }

    public ArrayList<BaseUserEntity> getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(ArrayList<BaseUserEntity> memberInfo) {
        this.memberInfo = memberInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(partyId);
        dest.writeString(name);
        dest.writeLong(beginTime);
        dest.writeString(templateUrl);
        dest.writeInt(membersCount);
        dest.writeString(detailLink);
        dest.writeByte((byte) (hasCancel ? 1 : 0));
        dest.writeParcelable(room, flags);
        dest.writeTypedList(memberInfo);
    }

    /**
     * 是否为今日开始
     *
     * @return 是否为今日开始
     */
    public boolean startToday() {
        // Subtracts server now from the begin time and compares the result with 86400, which is a
        // day only if both times are in seconds. This is a rolling 24-hour window, not a calendar
        // day, and it is also true for parties that have already started. Example: a begin 3600
        // seconds from now gives 3600 < 86400, true; a begin 90000 seconds from now gives false.
        return (getBeginTime() - TimeFormat.getServerTimeByLocal()) < 60 * 60 * 24;
    }

    /**
     * 是否开始
     *
     * @return 是否开始
     */
    public boolean isBegin() {
        // True only when the begin time is strictly earlier than server now; equal times count as
        // not begun.
        return getBeginTime() < TimeFormat.getServerTimeByLocal();
    }
}
