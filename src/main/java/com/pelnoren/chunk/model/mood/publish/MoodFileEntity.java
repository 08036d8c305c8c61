/*
 * Holds one uploaded file's descriptor as five strings read from JSON, and can be passed between
 * Android components as a Parcelable. Callers build it from a JSONObject that may be null, then
 * use assertSelfNonNull to decide whether to keep it. The file-block entities in this package drop
 * any instance that fails that check.
 */
package com.pelnoren.chunk.model.mood.publish;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 表情文件信息
 * 
 */
public class MoodFileEntity implements IEntity, Parcelable {
    private String token;
    private String fileName;
    private String bucket;
    private String key;
    private String url;


    public MoodFileEntity(JSONObject jsonObject) {
        super();
        initSelf(jsonObject);
    }

    /**
     * Reads the five strings in the exact order writeToParcel writes them; changing the order on
     * one side without the other mixes up the fields.
     */
    protected MoodFileEntity(Parcel in) {
        token = in.readString();
        fileName = in.readString();
        bucket = in.readString();
        key = in.readString();
        url = in.readString();
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // A null object clears all fields, so calling initSelf again with null resets an existing
        // instance.
        if (jsonObject != null) {
            // The null fallback means an absent key leaves the field null instead of an empty
            // string.
            token = jsonObject.optString("token", null);
            fileName = jsonObject.optString("fileName", null);
            bucket = jsonObject.optString("bucket", null);
            key = jsonObject.optString("key", null);
            url = jsonObject.optString("url", null);
        } else {
            token = null;
            fileName = null;
            bucket = null;
            key = null;
            url = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // The entry is complete only when all five strings came through; one absent key is enough
        // to reject it.
        return token != null
               && fileName != null
               && bucket != null
               && key != null
               && url != null;
    }

    public String getToken() {
        return token;
    }

    public String getFileName() {
        return fileName;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(fileName);
        dest.writeString(bucket);
        dest.writeString(key);
        dest.writeString(url);
    }

    public static final Creator<MoodFileEntity> CREATOR = new Creator<MoodFileEntity>() {
        @Override
        public MoodFileEntity createFromParcel(Parcel in) {
            return new MoodFileEntity(in);
        }

        @Override
        public MoodFileEntity[] newArray(int size) {
            return new MoodFileEntity[size];
        }
    };

}
