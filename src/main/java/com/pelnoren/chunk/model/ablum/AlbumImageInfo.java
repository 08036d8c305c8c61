package com.pelnoren.chunk.model.ablum;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of a local photo album: its file path and name, the time it was taken, the
 * MediaStore id (used as a content URI from Android Q on) and whether the user selected it.
 */
public class AlbumImageInfo implements Parcelable {
    public String name;
    public String path;
    public String id;
    public long dateTime;
    private boolean select;

    public AlbumImageInfo() {
    }

    public AlbumImageInfo(String path, String name, long dateTime) {
        this.path = path;
        this.name = name;
        this.dateTime = dateTime;
    }

    public static final Creator<AlbumImageInfo> CREATOR = new Creator<AlbumImageInfo>() {
        @Override
        public AlbumImageInfo createFromParcel(Parcel in) {
            return new AlbumImageInfo(in);
        }

        @Override
        public AlbumImageInfo[] newArray(int size) {
            return new AlbumImageInfo[size];
        }
    };

    /**
     * Must read fields in the same order writeToParcel writes them.
     */
    protected AlbumImageInfo(Parcel in) {
        name = in.readString();
        path = in.readString();
        id = in.readString();
        dateTime = in.readLong();
        select = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(id);
        dest.writeLong(dateTime);
        dest.writeByte((byte) (select ? 1 : 0));
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
