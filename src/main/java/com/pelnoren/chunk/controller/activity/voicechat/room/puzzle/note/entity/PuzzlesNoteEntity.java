/*
 * Holds one puzzle record: its id, start time text, answer, number of guesses, number of
 * successful guesses and creation time. Two display-only fields say whether a date header is shown
 * and what it reads. initSelf fills the record fields from JSON, while the display fields are set
 * separately through setters. The class is Parcelable, writing and reading all eight fields in the
 * same fixed order.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.note.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class PuzzlesNoteEntity implements IEntity, Parcelable {

    public String puzzleId;
    public String time; // 谜团开始时间
    public String answer; //谜底
    public int answerNum; // 竞猜次数
    public int winnerUser; // 成功竞猜
    public long createTime;// 创建时间
    //非JSON字段
    public boolean hasShowTime;
    /**
     * Preformatted header text, which the list holder reads only when hasShowTime is true.
     */
    public String showTime;


    public PuzzlesNoteEntity() {
    }


    @Override
    public void initSelf(JSONObject jsonObject) {
        // A null object leaves every field as it was. Missing keys yield the opt* defaults instead
        // of throwing, so a partial object still loads. The two display fields are never touched
        // here.
        if (jsonObject != null) {
            puzzleId = jsonObject.optString("puzzleId");
            time = jsonObject.optString("time");
            answer = jsonObject.optString("answer");
            answerNum = jsonObject.optInt("answerNum");
            winnerUser = jsonObject.optInt("winnerUser");
            createTime = jsonObject.optLong("createTime");
        }
    }

    public void setHasShowTime(boolean hasShowTime) {
        this.hasShowTime = hasShowTime;
    }

    public String getPuzzleId() {
        return puzzleId;
    }

    public String getTime() {
        return time;
    }

    public String getAnswer() {
        return answer;
    }

    public int getAnswerNum() {
        return answerNum;
    }

    public int getWinnerUser() {
        return winnerUser;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isHasShowTime() {
        return hasShowTime;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    @Override
    public boolean assertSelfNonNull() {
        // Reports the entity as valid whatever its fields hold.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.puzzleId);
        dest.writeString(this.time);
        dest.writeString(this.answer);
        dest.writeInt(this.answerNum);
        dest.writeInt(this.winnerUser);
        dest.writeLong(this.createTime);
        // The boolean travels as a byte, 1 for true; reading treats any nonzero byte as true.
        dest.writeByte(this.hasShowTime ? (byte) 1 : (byte) 0);
        dest.writeString(this.showTime);
    }

    protected PuzzlesNoteEntity(Parcel in) {
        this.puzzleId = in.readString();
        this.time = in.readString();
        this.answer = in.readString();
        this.answerNum = in.readInt();
        this.winnerUser = in.readInt();
        this.createTime = in.readLong();
        this.hasShowTime = in.readByte() != 0;
        this.showTime = in.readString();
    }

    /**
     * The framework uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<PuzzlesNoteEntity> CREATOR = new Parcelable.Creator<PuzzlesNoteEntity>() {
        @Override
        public PuzzlesNoteEntity createFromParcel(Parcel source) {
            return new PuzzlesNoteEntity(source);
        }

        @Override
        public PuzzlesNoteEntity[] newArray(int size) {
            return new PuzzlesNoteEntity[size];
        }
    };
}
