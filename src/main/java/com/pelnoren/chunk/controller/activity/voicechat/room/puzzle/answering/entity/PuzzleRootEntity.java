/*
 * Holds the settings of one puzzle: identifier, answer and description text, three int flags,
 * duration, expiry and creation times, plus a display string and a user id. initSelf fills it from
 * a flat JSON object, writeToParcel and the Parcel constructor copy it across an Android Parcel,
 * and the has methods turn the int flags into booleans. Most fields are protected so that
 * PuzzleRecordsEntity can fill and parcel them with its own layout.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class PuzzleRootEntity implements Parcelable, IEntity {

    protected String puzzleId;
    protected String answer;
    protected String description;
    protected int participants;
    protected int isMultiple;
    protected int isShowAnswers;
    protected int duration;
    protected long expireTime;
    protected long createTime;
    private String showTime;
    private int userId;

    public PuzzleRootEntity() {
    }

    /**
     * A flag counts as set only when it equals exactly 1; 0, 2 or -1 all give false.
     */
    public boolean hasParticipants(){
        return participants == 1;
    }

    public boolean hasMultiple(){
        return isMultiple == 1;
    }

    public boolean hasShowAnswers(){
        return isShowAnswers == 1;
    }

    /**
     * Writes eleven values in the order the Parcel constructor reads them, with showTime and
     * userId last, after the two longs.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.puzzleId);
        dest.writeString(this.answer);
        dest.writeString(this.description);
        dest.writeInt(this.participants);
        dest.writeInt(this.isMultiple);
        dest.writeInt(this.isShowAnswers);
        dest.writeInt(this.duration);
        dest.writeLong(this.expireTime);
        dest.writeLong(this.createTime);
        dest.writeString(showTime);
        dest.writeInt(userId);
    }

    protected PuzzleRootEntity(Parcel in) {
        this.puzzleId = in.readString();
        this.answer = in.readString();
        this.description = in.readString();
        this.participants = in.readInt();
        this.isMultiple = in.readInt();
        this.isShowAnswers = in.readInt();
        this.duration = in.readInt();
        this.expireTime = in.readLong();
        this.createTime = in.readLong();
        this.showTime = in.readString();
        this.userId = in.readInt();
    }

    @Override
    public void initSelf(JSONObject json) {
        // A null json leaves all fields untouched, and missing keys give 0 or an empty string.
        // showTime is not among the keys read, so it keeps whatever setShowTime last stored.
        if (json != null) {
            puzzleId = json.optString("puzzleId");
            answer = json.optString("answer");
            description = json.optString("description");
            participants = json.optInt("participants");
            isMultiple = json.optInt("isMultiple");
            isShowAnswers = json.optInt("isShowAnswers");
            duration = json.optInt("duration");
            expireTime = json.optLong("expireTime");
            createTime = json.optLong("createTime");
            userId = json.optInt("userId");
        }
    }

    public String getPuzzleId() {
        return puzzleId;
    }

    public String getAnswer() {
        return answer;
    }

    public String getDescription() {
        return description;
    }

    public int getParticipants() {
        return participants;
    }

    public int getIsMultiple() {
        return isMultiple;
    }

    public int getIsShowAnswers() {
        return isShowAnswers;
    }

    public int getDuration() {
        return duration;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getShowTime() {
        return showTime;
    }

    /**
     * Apart from reading a Parcel, this is the only way showTime gets a value.
     */
    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PuzzleRootEntity> CREATOR = new Parcelable.Creator<PuzzleRootEntity>() {

        @Override
        public PuzzleRootEntity[] newArray(int size) {
            return new PuzzleRootEntity[size];
        }

        @Override
        public PuzzleRootEntity createFromParcel(Parcel source) {
            // Always builds a PuzzleRootEntity, never a subclass; PuzzleRecordsEntity has its own
            // CREATOR for that.
            return new PuzzleRootEntity(source);
        }
    };
}
