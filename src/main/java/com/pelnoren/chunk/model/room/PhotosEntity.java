/*
 * Wraps one studio photo's id and download URL, read from JSON or a Parcel, and can strip the
 * query string from the URL. A null JSON object sets both fields to null, which makes
 * assertSelfNonNull false.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 录音室图片URL列表
 */

public class PhotosEntity implements IEntity, Parcelable {
    private String photoId;// 图片ID
    private String url;// 图片下载地址

    public PhotosEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    protected PhotosEntity(Parcel in) {
        photoId = in.readString();
        url = in.readString();
    }

    public static final Creator<PhotosEntity> CREATOR = new Creator<PhotosEntity>() {
        @Override
        public PhotosEntity createFromParcel(Parcel in) {
            return new PhotosEntity(in);
        }

        @Override
        public PhotosEntity[] newArray(int size) {
            return new PhotosEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optString without a fallback returns an empty string for a missing key, so a
            // JSON-built instance has non-null fields.
            photoId = jsonObject.optString("photoId");
            url = jsonObject.optString("url");
        } else {
            photoId = null;
            url = null;
        }
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getUrl() {
        return url;
    }

    public String getOriginalUrl() {
        // Cuts the URL at the first '?', so "img.jpg?w=200&h=200" gives "img.jpg"; null, empty or
        // query-free URLs come back unchanged.
        if (!TextUtils.isEmpty(url)&&url.contains("?")){
            String originalUrl=url.substring(0,url.indexOf("?"));
            return  originalUrl;
        }
        return url;
    }

    @Override
    public boolean assertSelfNonNull() {
        return photoId != null && url != null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: photoId, then url.
        dest.writeString(photoId);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
