/*
 * Holds four integer flags taken from one flat JSON object and passes them through Android
 * parcels. The fixed order is intoRoom, onMic, visit, chatRoomOpen, which writeToParcel, the
 * parcel constructor and readFromParcel must share.
 */
package com.pelnoren.chunk.model.room.notice;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class OtherNoticeSetting implements Parcelable {

    int intoRoom;
    /**
     * Filled from the JSON key "singInRoom", not from a key matching the field's name.
     */
    int onMic;
    int visit;
    int chatRoomOpen;

    /**
     * A null argument leaves all four flags at zero, as does any missing key. For example,
     * {"visit":1} gives intoRoom 0, onMic 0, visit 1, chatRoomOpen 0.
     */
    public OtherNoticeSetting(JSONObject jsonObject) {
        if (jsonObject != null) {
            intoRoom = jsonObject.optInt("intoRoom");
            onMic = jsonObject.optInt("singInRoom");
            visit = jsonObject.optInt("visit");
            chatRoomOpen = jsonObject.optInt("chatRoomOpen");
        }
    }

    public int getIntoRoom() {
        return intoRoom;
    }

    public int getVisit() {
        return visit;
    }

    public int getOnMic() {
        return onMic;
    }

    public int getChatRoomOpen() {
        return chatRoomOpen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.intoRoom);
        dest.writeInt(this.onMic);
        dest.writeInt(this.visit);
        dest.writeInt(this.chatRoomOpen);
    }

    /**
     * Overwrites this instance's flags from the parcel, reading in the same order as the parcel
     * constructor.
     */
    public void readFromParcel(Parcel source) {
        this.intoRoom = source.readInt();
        this.onMic = source.readInt();
        this.visit = source.readInt();
        this.chatRoomOpen = source.readInt();
    }

    protected OtherNoticeSetting(Parcel in) {
        this.intoRoom = in.readInt();
        this.onMic = in.readInt();
        this.visit = in.readInt();
        this.chatRoomOpen = in.readInt();
    }

    public static final Parcelable.Creator<OtherNoticeSetting> CREATOR = new Parcelable.Creator<OtherNoticeSetting>() {
        @Override
        public OtherNoticeSetting createFromParcel(Parcel source) {
            return new OtherNoticeSetting(source);
        }

        @Override
        public OtherNoticeSetting[] newArray(int size) {
            return new OtherNoticeSetting[size];
        }
    };
}
