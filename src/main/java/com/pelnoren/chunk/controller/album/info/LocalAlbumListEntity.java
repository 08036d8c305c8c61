/*
 * One folder of local images, holding its name, its path, a cover photo and the list of its
 * images. It is parcelable so a whole folder can be passed between components. The cover and each
 * image are written with LocalAlbumEntity's own parcel format.
 */
package com.pelnoren.chunk.controller.album.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 本地图片列表
 *
 */

public class LocalAlbumListEntity implements Parcelable {
    /**
     * 文件夹名称
     */
    private String name;
    /**
     * 文件夹下面的地址
     */
    private String path;
    /**
     * 第一张图片
     */
    private LocalAlbumEntity cover;
    /**
     * 所有图片
     */
    private ArrayList<LocalAlbumEntity> images;


    /**
     * The read order must match writeToParcel exactly; changing one requires changing the other.
     */
    protected LocalAlbumListEntity(Parcel in) {
        name = in.readString();
        path = in.readString();
        // LocalAlbumEntity's class loader is passed so the cover can be rebuilt from the parcel.
        cover = in.readParcelable(LocalAlbumEntity.class.getClassLoader());
        // Pairs with writeTypedList. A null images list written there comes back here as null.
        images = in.createTypedArrayList(LocalAlbumEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeParcelable(cover, flags);
        dest.writeTypedList(images);
    }

    @Override
    public int describeContents() {
        return 0;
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

    public LocalAlbumEntity getCover() {
        return cover;
    }

    public void setCover(LocalAlbumEntity cover) {
        this.cover = cover;
    }

    public ArrayList<LocalAlbumEntity> getImages() {
        return images;
    }

    public void setImages(ArrayList<LocalAlbumEntity> images) {
        this.images = images;
    }

    /**
     * All fields start null and are filled through the setters.
     */
    public LocalAlbumListEntity() {
    }

    public static final Creator<LocalAlbumListEntity> CREATOR = new Creator<LocalAlbumListEntity>() {
        @Override
        public LocalAlbumListEntity createFromParcel(Parcel in) {
            return new LocalAlbumListEntity(in);
        }

        @Override
        public LocalAlbumListEntity[] newArray(int size) {
            return new LocalAlbumListEntity[size];
        }
    };
}
