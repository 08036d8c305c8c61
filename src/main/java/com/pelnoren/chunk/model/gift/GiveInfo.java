/*
 * Holds one gift pack offer parsed from JSON: its id, two timeouts, two icon strings and a list of
 * GivePositionInfo entries built from the "positions" array. The JSON constructor hands off to
 * initSelf, and assertSelfNonNull then tells callers whether parsing produced a usable pack. The
 * Parcel constructor and writeToParcel mirror each other field by field, so the object can be
 * passed between Android components.
 */
package com.pelnoren.chunk.model.gift;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiveInfo implements IEntity, Parcelable {
    private int packId;
    private long timeout;
    private long noticeTimeout;
    private String icon;
    private String iconRoom;
    private ArrayList<GivePositionInfo> positionInfo;

    public GiveInfo(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected GiveInfo(Parcel in) {
        packId = in.readInt();
        timeout = in.readLong();
        noticeTimeout = in.readLong();
        icon = in.readString();
        iconRoom = in.readString();
        positionInfo = in.createTypedArrayList(GivePositionInfo.CREATOR);
    }

    public int getPackId() {
        return packId;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getNoticeTimeout() {
        return noticeTimeout;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconRoom() {
        return iconRoom;
    }

    public ArrayList<GivePositionInfo> getPositionInfo() {
        return positionInfo;
    }

    public static final Creator<GiveInfo> CREATOR = new Creator<GiveInfo>() {
        @Override
        public GiveInfo createFromParcel(Parcel in) {
            return new GiveInfo(in);
        }

        @Override
        public GiveInfo[] newArray(int size) {
            return new GiveInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(packId);
        dest.writeLong(timeout);
        dest.writeLong(noticeTimeout);
        dest.writeString(icon);
        dest.writeString(iconRoom);
        dest.writeTypedList(positionInfo);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // A null object marks the pack as invalid: packId becomes -1 and there are no positions,
        // so assertSelfNonNull returns false.
        if (jsonObject != null) {
            // optInt and optLong turn missing keys into 0, and optString turns them into an empty
            // string, so a partial object still parses.
            this.packId = jsonObject.optInt("packId");
            this.timeout = jsonObject.optLong("timeout");
            this.noticeTimeout = jsonObject.optLong("noticeTimeout");
            this.icon = jsonObject.optString("icon");
            this.iconRoom = jsonObject.optString("iconRoom");
            JSONArray positionsArray = jsonObject.optJSONArray("positions");
            // Without a "positions" array, positionInfo is left untouched, which is null for a
            // fresh object, so the pack fails assertSelfNonNull. An empty array gives an empty
            // list and passes.
            if (positionsArray != null) {
                positionInfo = new ArrayList<>();
                int length = positionsArray.length();
                for(int i=0;i<length;i++){
                    // An element that is not a JSON object reaches GivePositionInfo as null, and
                    // that entry's own fields keep their defaults.
                    positionInfo.add(new GivePositionInfo(positionsArray.optJSONObject(i)));
                }
            }
        } else {
            this.packId = -1;
            this.positionInfo = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // True only when a pack id other than -1 was read and a positions list exists. For
        // example, {"packId":3,"positions":[]} passes and {"packId":3} does not.
        return packId != -1&&positionInfo != null;
    }
}
