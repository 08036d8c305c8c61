/*
 * Holds one album: a display name, a path that identifies it, a cover image and a mutable list of
 * images, and carries them across Android Parcel boundaries. Equality and hashing use only the
 * path, so two instances with the same path count as the same album in sets and maps even when
 * their images differ. The Parcel constructor reads fields in the exact order writeToParcel writes
 * them.
 */
package com.pelnoren.chunk.model.ablum;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumListInfo implements Parcelable {
    public String name;
    public String path;
    public AlbumImageInfo cover;
    public List<AlbumImageInfo> images;

    public AlbumListInfo() {
    }

    public AlbumListInfo(String name, AlbumImageInfo info, String path) {
        this.name = name;
        this.cover = info;
        this.path = path;
        this.images = new ArrayList<>();
    }

    /**
     * Wraps an existing list without copying it and leaves path null, so all instances built this
     * way compare equal to one another through equals.
     */
    public AlbumListInfo(List<AlbumImageInfo> images){
        this.name = null;
        this.cover = null;
        this.path = null;
        this.images = images;
    }

    public static final Creator<AlbumListInfo> CREATOR = new Creator<AlbumListInfo>() {
        @Override
        public AlbumListInfo createFromParcel(Parcel in) {
            return new AlbumListInfo(in);
        }

        @Override
        public AlbumListInfo[] newArray(int size) {
            return new AlbumListInfo[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // Albums compare by path with TextUtils.equals, which treats two null paths as equal,
        // matching hashCode returning 0 for a null path; anything else falls back to identity
        // comparison.
        if (obj instanceof AlbumListInfo) {
            return TextUtils.equals(((AlbumListInfo) obj).path, path);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    /**
     * Read order must mirror writeToParcel (name, path, cover, then the typed image list);
     * reordering either side misreads every later field.
     */
    protected AlbumListInfo(Parcel in) {
        name = in.readString();
        path = in.readString();
        cover = in.readParcelable(AlbumImageInfo.class.getClassLoader());
        images = in.createTypedArrayList(AlbumImageInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeParcelable(cover, flags);
        dest.writeTypedList(images);
    }

    /**
     * Drops the image silently when images is null, as it is after the no-arg constructor until
     * setImages is called.
     */
    public void add(AlbumImageInfo info) {
        if (images != null) {
            images.add(info);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public AlbumImageInfo getCover() {
        return cover;
    }

    public void setCover(AlbumImageInfo cover) {
        this.cover = cover;
    }

    public int getImagesCount() {
        return images == null ? 0 : images.size();
    }

    public void clearImages() {
        if (getImagesCount() > 0) {
            images.clear();
        }
    }

    public List<AlbumImageInfo> getImages() {
        return images;
    }

    public void setImages(List<AlbumImageInfo> images) {
        this.images = images;
    }
}
