/*
 * Carries duet settings between Android components as an immutable Parcelable. The auto-duet flag
 * is stored inverted as an int: true becomes 0 and false becomes 1, and getAutoDuet returns that
 * int unchanged.
 */
package com.pelnoren.chunk.model.accompany;

import android.os.Parcel;
import android.os.Parcelable;

public class MicDuetParamEntity implements Parcelable {
    private final boolean isDuet;
    private final int autoDuet;
    private final int lyricPartCount;
    private final int duetHalfModeEndTimeMillis;

    public MicDuetParamEntity(boolean isDuet, boolean autoDuet, int lyricPartCount, int duetHalfModeEndTimeMillis) {
        this.isDuet = isDuet;
        this.autoDuet = autoDuet ? 0 : 1;
        this.lyricPartCount = lyricPartCount;
        this.duetHalfModeEndTimeMillis = duetHalfModeEndTimeMillis;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: one byte, then three ints. Changing
     * the order on either side alone would misread every later field.
     */
    protected MicDuetParamEntity(Parcel in) {
        isDuet = in.readByte() != 0;
        autoDuet = in.readInt();
        lyricPartCount = in.readInt();
        duetHalfModeEndTimeMillis = in.readInt();
    }

    public static final Creator<MicDuetParamEntity> CREATOR = new Creator<MicDuetParamEntity>() {
        @Override
        public MicDuetParamEntity createFromParcel(Parcel in) {
            return new MicDuetParamEntity(in);
        }

        @Override
        public MicDuetParamEntity[] newArray(int size) {
            return new MicDuetParamEntity[size];
        }
    };

    public boolean isDuet() {
        return isDuet;
    }

    public int getAutoDuet() {
        return autoDuet;
    }

    public int getLyricPartCount() {
        return lyricPartCount;
    }

    public int getDuetHalfModeEndTimeMillis() {
        return duetHalfModeEndTimeMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as a byte, 1 or 0, and read back with != 0.
        dest.writeByte((byte) (isDuet ? 1 : 0));
        dest.writeInt(autoDuet);
        dest.writeInt(lyricPartCount);
        dest.writeInt(duetHalfModeEndTimeMillis);
    }
}
