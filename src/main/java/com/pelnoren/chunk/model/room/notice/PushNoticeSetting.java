/*
 * Parses the push notice section of the settings JSON: a top-level excludeStage flag, a
 * "chatPrivate" object, a "feed" object of five flags and an "other" object handed to
 * OtherNoticeSetting. The parsed values travel through Android parcels as seven ints followed by
 * the nested OtherNoticeSetting. That last value is written with writeParcelable, so a null one is
 * carried too. writeToParcel, the parcel constructor and readFromParcel must list the fields in
 * that same order.
 */
package com.pelnoren.chunk.model.room.notice;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PushNoticeSetting implements Parcelable {
    /**
     * excludeStage : 0
     * chatPrivate : {"notice":0}
     * feed : {"like":0,"comment":0,"followsFeed":0}
     * other : {"intoRoom":0,"singInRoom":0,"visit":0,"chatRoomOpen":1}
     */

    int excludeStage;
    /**
     * Comes from "notice" inside the "chatPrivate" object.
     */
    int chatPrivateNotice;
    int feedLike;
    int feedComment;
    /**
     * Comes from the "followsFeed" key of the "feed" object.
     */
    int feedFollows;
    /**
     * 跟唱
     */
    int feedChorus;

    /**
     * 收礼
     */
    int feedReceiveGift;
    /**
     * Null whenever the JSON has no "other" object, and getOtherSetting then returns null.
     */
    private OtherNoticeSetting otherSetting;

    /**
     * Each nested object is checked on its own, so a missing "feed" zeroes only the five feed
     * flags while excludeStage and chatPrivateNotice are still read. For example,
     * {"excludeStage":1,"chatPrivate":{"notice":1}} gives 1 and 1, with every feed flag 0 and
     * otherSetting null.
     */
    public PushNoticeSetting(JSONObject jsonObject) {
        if (jsonObject != null) {
            excludeStage = jsonObject.optInt("excludeStage");
            JSONObject chatPrivate = jsonObject.optJSONObject("chatPrivate");
            if (chatPrivate != null) {
                chatPrivateNotice = chatPrivate.optInt("notice");
            }
            JSONObject feed = jsonObject.optJSONObject("feed");
            if (feed != null) {
                feedLike = feed.optInt("like");
                feedComment = feed.optInt("comment");
                feedFollows = feed.optInt("followsFeed");
                // The "chorus" and "receiveGift" keys are not in the sample in the field comment;
                // when either is absent, optInt gives 0.
                feedChorus = feed.optInt("chorus");
                feedReceiveGift = feed.optInt("receiveGift");
            }
            JSONObject other = jsonObject.optJSONObject("other");
            if (other != null) {
                otherSetting = new OtherNoticeSetting(other);
            }
        }
    }

    public OtherNoticeSetting getOtherSetting() {
        return otherSetting;
    }

    public int getExcludeStage() {
        return excludeStage;
    }

    public int getChatPrivateNotice() {
        return chatPrivateNotice;
    }

    public int getFeedLike() {
        return feedLike;
    }

    public int getFeedComment() {
        return feedComment;
    }

    public int getFeedFollows() {
        return feedFollows;
    }

    public int getFeedChorus() {
        return feedChorus;
    }

    public int getFeedReceiveGift() {
        return feedReceiveGift;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.excludeStage);
        dest.writeInt(this.chatPrivateNotice);
        dest.writeInt(this.feedLike);
        dest.writeInt(this.feedComment);
        dest.writeInt(this.feedFollows);
        dest.writeInt(this.feedChorus);
        dest.writeInt(this.feedReceiveGift);
        dest.writeParcelable(this.otherSetting, flags);
    }

    public void readFromParcel(Parcel source) {
        this.excludeStage = source.readInt();
        this.chatPrivateNotice = source.readInt();
        this.feedLike = source.readInt();
        this.feedComment = source.readInt();
        this.feedFollows = source.readInt();
        this.feedChorus = source.readInt();
        this.feedReceiveGift = source.readInt();
        // Uses OtherNoticeSetting's class loader so the nested object can be rebuilt through its
        // CREATOR. A null written at this slot reads back as null.
        this.otherSetting = source.readParcelable(OtherNoticeSetting.class.getClassLoader());
    }

    protected PushNoticeSetting(Parcel in) {
        this.excludeStage = in.readInt();
        this.chatPrivateNotice = in.readInt();
        this.feedLike = in.readInt();
        this.feedComment = in.readInt();
        this.feedFollows = in.readInt();
        this.feedChorus = in.readInt();
        this.feedReceiveGift = in.readInt();
        this.otherSetting = in.readParcelable(OtherNoticeSetting.class.getClassLoader());
    }

    public static final Parcelable.Creator<PushNoticeSetting> CREATOR = new Parcelable.Creator<PushNoticeSetting>() {
        @Override
        public PushNoticeSetting createFromParcel(Parcel source) {
            return new PushNoticeSetting(source);
        }

        @Override
        public PushNoticeSetting[] newArray(int size) {
            return new PushNoticeSetting[size];
        }
    };
}
