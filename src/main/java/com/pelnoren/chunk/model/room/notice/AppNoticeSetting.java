/*
 * Holds the in-app private chat notice flag and its time, read from the nested "chatPrivate"
 * object of a settings JSON object and carried across Android parcels. Either the JSON constructor
 * or the parcel constructor fills the two fields. writeToParcel, the parcel constructor and
 * readFromParcel must keep the int-then-long order in step.
 */
package com.pelnoren.chunk.model.room.notice;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AppNoticeSetting implements Parcelable {
    /**
     * chatPrivate : {"notice":1,"noticeTime":0}
     */

    int chatNotice;
    long chatNoticeTime;

    /**
     * A null argument, or a "chatPrivate" value that is missing or not an object, leaves both
     * fields at zero. Missing keys inside it also give zero through optInt and optLong.
     */
    public AppNoticeSetting(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject chatPrivate = jsonObject.optJSONObject("chatPrivate");
            if (chatPrivate != null) {
                chatNotice = chatPrivate.optInt("notice");
                chatNoticeTime = chatPrivate.optLong("noticeTime");
            }
        }
    }

    public int getChatNotice() {
        return chatNotice;
    }

    public long getChatNoticeTime() {
        return chatNoticeTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.chatNotice);
        dest.writeLong(this.chatNoticeTime);
    }

    public void readFromParcel(Parcel source) {
        this.chatNotice = source.readInt();
        this.chatNoticeTime = source.readLong();
    }

    public AppNoticeSetting() {
    }

    protected AppNoticeSetting(Parcel in) {
        this.chatNotice = in.readInt();
        this.chatNoticeTime = in.readLong();
    }

    public static final Parcelable.Creator<AppNoticeSetting> CREATOR = new Parcelable.Creator<AppNoticeSetting>() {
        @Override
        public AppNoticeSetting createFromParcel(Parcel source) {
            return new AppNoticeSetting(source);
        }

        @Override
        public AppNoticeSetting[] newArray(int size) {
            return new AppNoticeSetting[size];
        }
    };
}
