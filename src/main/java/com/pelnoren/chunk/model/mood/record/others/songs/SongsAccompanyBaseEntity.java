/*
 * Carries a beat id and a converted name across Android Parcel boundaries, writing and reading the
 * two fields in the same order so that a parceled copy round-trips through CREATOR.
 */
package com.pelnoren.chunk.model.mood.record.others.songs;

import android.os.Parcel;
import android.os.Parcelable;

public class SongsAccompanyBaseEntity implements Parcelable {

    public final int beatId;

    public final String convertedName;

    public SongsAccompanyBaseEntity(int beatId, String convertedName) {
        this.beatId = beatId;
        this.convertedName = convertedName;
    }

    /**
     * Reads must stay in the order writeToParcel writes them, int first and then string; swapping
     * either side would misread the parcel.
     */
    protected SongsAccompanyBaseEntity(Parcel in) {
        this.beatId = in.readInt();
        this.convertedName = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.beatId);
        dest.writeString(this.convertedName);
    }

    public static final Creator<SongsAccompanyBaseEntity> CREATOR = new Creator<SongsAccompanyBaseEntity>() {
        @Override
        public SongsAccompanyBaseEntity createFromParcel(Parcel source) {
            return new SongsAccompanyBaseEntity(source);
        }

        @Override
        public SongsAccompanyBaseEntity[] newArray(int size) {
            return new SongsAccompanyBaseEntity[size];
        }
    };
}
