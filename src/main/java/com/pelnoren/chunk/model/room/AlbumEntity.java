package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's photo album: the host the photo urls are relative to, and the photos.
 */
public class AlbumEntity implements IEntity, Parcelable {
    public static final Creator<AlbumEntity> CREATOR = new Creator<AlbumEntity>() {
        @Override
        public AlbumEntity createFromParcel(Parcel in) {
            return new AlbumEntity(in);
        }

        @Override
        public AlbumEntity[] newArray(int size) {
            return new AlbumEntity[size];
        }
    };

    private String host;
    private List<PhotosEntity> photos;

    public AlbumEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    protected AlbumEntity(Parcel in) {
        host = in.readString();
        photos = in.createTypedArrayList(PhotosEntity.CREATOR);
    }

    /**
     * Photos that fail their own check are left out; a missing "photos" array leaves photos null.
     */
    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            host = jsonObject.optString("host");
            JSONArray array = jsonObject.optJSONArray("photos");
            if (array != null) {
                photos = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    PhotosEntity photo = new PhotosEntity(array.optJSONObject(i));
                    if (photo.assertSelfNonNull()) {
                        photos.add(photo);
                    }
                }
            }
        } else {
            host = null;
            photos = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return host != null && photos != null;
    }

    public String getHost() {
        return host;
    }

    public List<PhotosEntity> getPhotos() {
        return photos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeTypedList(photos);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
