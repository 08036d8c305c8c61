/*
 * Holds a gift list of ImagePresentEntity items together with a version number, built from a
 * JSONObject, from JSON text, empty, or from a Parcel. Each non-Parcel path goes through initSelf,
 * which always leaves list non-null, so assertSelfNonNull is true for them. A missing version
 * reads as 0.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresentsListEntity implements IEntity, Parcelable {
    private List<ImagePresentEntity> list;
    private long version;

    /**
     * 构造方法
     */
    public PresentsListEntity() {
        initSelf((JSONObject) null);
    }

    public PresentsListEntity(JSONObject jo) {
        initSelf(jo);
    }

    /**
     * Throws JSONException when the text is not a JSON object, before initSelf runs.
     */
    public PresentsListEntity(String str) throws JSONException {
        initSelf(new JSONObject(str));
    }

    /**
     * Reads the list first and the version second, matching writeToParcel.
     */
    protected PresentsListEntity(Parcel in) {
        list = in.createTypedArrayList(ImagePresentEntity.CREATOR);
        version = in.readLong();
    }

    public static final Creator<PresentsListEntity> CREATOR = new Creator<PresentsListEntity>() {
        @Override
        public PresentsListEntity createFromParcel(Parcel in) {
            return new PresentsListEntity(in);
        }

        @Override
        public PresentsListEntity[] newArray(int size) {
            return new PresentsListEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            version = json.optLong("version", 0);
            list = new ArrayList<>();
            JSONArray jsonArray = json.optJSONArray("list");
            JSONObject jsonObject;
            ImagePresentEntity imagePresentEntity;
            if (jsonArray != null) {
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the JSON array.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        imagePresentEntity = new ImagePresentEntity(jsonObject);
                        list.add(imagePresentEntity);
                    }
                }
            }
        } else {
            // A null JSON object gives an empty list and leaves version at its default 0 in a new
            // instance.
            list = new ArrayList<>();
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return list != null;
    }

    public List<ImagePresentEntity> getList() {
        return list;
    }

    public long getVersion() {
        return version;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
        dest.writeLong(version);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
