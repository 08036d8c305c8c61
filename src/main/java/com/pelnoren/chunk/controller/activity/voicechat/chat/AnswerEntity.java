/*
 * Holds one user's answer, made of a user id, an answer time, a list of text strings and a pinyin
 * flag, and lets it travel between Android components as a Parcelable.
 */
package com.pelnoren.chunk.controller.activity.voicechat.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AnswerEntity implements Parcelable{

    /**
     * Wraps the single string in a new one-element list, so getText returns a list for answers
     * built this way.
     */
    public AnswerEntity(int userId, long textAnswerTime, String text, boolean isPinyin){
        this.textAnswerTime = textAnswerTime;
        this.text = new ArrayList<>();
        this.text.add(text);
        this.userId = userId;
        this.isPinyin = isPinyin;
    }
    /**
     * Keeps the caller's list itself, so later changes to that list show through getText.
     */
    public AnswerEntity(int userId, long textAnswerTime, List<String> text, boolean isPinyin){
        this.textAnswerTime = textAnswerTime;
        this.text = text;
        this.userId = userId;
        this.isPinyin = isPinyin;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: int, long, string list, then
     * one byte for the boolean. Changing one side without the other misreads every field after the
     * change.
     */
    protected AnswerEntity(Parcel in) {
        userId = in.readInt();
        textAnswerTime = in.readLong();
        text = in.createStringArrayList();
        isPinyin = in.readByte() != 0;
    }

    /**
     * Parcelable requires this field; Android uses it to rebuild single instances and typed arrays
     * from a Parcel.
     */
    public static final Creator<AnswerEntity> CREATOR = new Creator<AnswerEntity>() {
        @Override
        public AnswerEntity createFromParcel(Parcel in) {
            return new AnswerEntity(in);
        }

        @Override
        public AnswerEntity[] newArray(int size) {
            return new AnswerEntity[size];
        }
    };

    public int getUserId() {
        return userId;
    }

    private final int userId;
    private final long textAnswerTime;
    private final List<String> text;
    private final boolean isPinyin;

    public long getTextAnswerTime() {
        return textAnswerTime;
    }

    public List<String> getText() {
        return text;
    }
    public boolean isPinyin(){
        return isPinyin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeLong(textAnswerTime);
        dest.writeStringList(text);
        // The boolean is written as byte 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (isPinyin ? 1 : 0));
    }
}
