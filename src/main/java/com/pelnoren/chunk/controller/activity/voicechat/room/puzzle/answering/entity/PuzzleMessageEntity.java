/*
 * Holds one puzzle answer message as plain fields. initSelf fills it from a JSON object, and the
 * protected constructor fills it from a Parcel. writeToParcel writes it back out. The two Parcel
 * methods form a pair: writeToParcel emits the eight fields in a fixed order, and the constructor
 * reads them back in that same order, so CREATOR can rebuild a copy on the other side of an
 * Android Parcel.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class PuzzleMessageEntity implements IEntity, Parcelable {

    private long answerTime;
    private int isWinner;
    private int isContain;
    private int recordId;
    private String content;
    private int rank;
    private int answerNum;
    private int winnerUser;

    public PuzzleMessageEntity(){}

    public int getIsContain() {
        return isContain;
    }

    public void setIsContain(int isContain) {
        this.isContain = isContain;
    }

    public long getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(long answerTime) {
        this.answerTime = answerTime;
    }

    public int getIsWinner() {
        return isWinner;
    }

    public void setIsWinner(int isWinner) {
        this.isWinner = isWinner;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(int answerNum) {
        this.answerNum = answerNum;
    }

    public int getWinnerUser() {
        return winnerUser;
    }

    public void setWinnerUser(int winnerUser) {
        this.winnerUser = winnerUser;
    }

    @Override
    public void initSelf(JSONObject json) {
        // A null object leaves every field as it was. Otherwise each key is read with an opt call,
        // so a missing or unconvertible number gives 0 rather than an exception, and a missing
        // content key gives an empty string.
        if (json != null) {
            setAnswerTime(json.optLong("answerTime"));
            setIsWinner(json.optInt("isWinner"));
            setIsContain(json.optInt("isContain"));
            setRecordId(json.optInt("recordId"));
            setContent(json.optString("content"));
            setRank(json.optInt("rank"));
            setAnswerNum(json.optInt("answerNum"));
            setWinnerUser(json.optInt("winnerUser"));
        }
    }

    public static final Parcelable.Creator<PuzzleMessageEntity> CREATOR = new Parcelable.Creator<PuzzleMessageEntity>() {

        @Override
        public PuzzleMessageEntity[] newArray(int size) {
            return new PuzzleMessageEntity[size];
        }

        @Override
        public PuzzleMessageEntity createFromParcel(Parcel source) {
            return new PuzzleMessageEntity(source);
        }
    };

    /**
     * Reads the fields in the exact order writeToParcel writes them. Moving one read or write
     * shifts every later value; for example, rank would then receive the answerNum int.
     */
    protected PuzzleMessageEntity(Parcel source) {
        this.answerTime = source.readLong();
        this.isWinner = source.readInt();
        this.isContain = source.readInt();
        this.recordId = source.readInt();
        this.content = source.readString();
        this.rank = source.readInt();
        this.answerNum = source.readInt();
        this.winnerUser = source.readInt();
    }

    @Override
    public boolean assertSelfNonNull() {
        // Always reports the entity as valid, whatever its fields hold.
        return true;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.answerTime);
        dest.writeInt(this.isWinner);
        dest.writeInt(this.isContain);
        dest.writeInt(this.recordId);
        dest.writeString(this.content);
        dest.writeInt(this.rank);
        dest.writeInt(this.answerNum);
        dest.writeInt(this.winnerUser);
    }
}
