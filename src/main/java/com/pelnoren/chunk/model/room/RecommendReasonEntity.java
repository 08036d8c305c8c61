/*
 * Carries a type and text pair that can be read from JSON, written back with toJson, and passed
 * through a Parcel. When the JSON is null both fields stay null; when it is present, missing keys
 * become empty strings through optString.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间排行推荐理由
 */
public class RecommendReasonEntity implements Parcelable {
    private String type;
    private String text;
    public RecommendReasonEntity(JSONObject jsonObject) {
        if(jsonObject != null){
            type = jsonObject.optString("type");
            text = jsonObject.optString("text");
        }
    }

    /**
     * Builds a new object with the same two keys the constructor reads. Returns null if put
     * throws, after logging, so callers must handle null.
     */
    public JSONObject toJson(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type",type);
            jsonObject.put("text",text);
            return jsonObject;
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * Reads type then text, matching the order in writeToParcel.
     */
    protected RecommendReasonEntity(Parcel in) {
        type = in.readString();
        text = in.readString();
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecommendReasonEntity> CREATOR = new Creator<RecommendReasonEntity>() {
        @Override
        public RecommendReasonEntity createFromParcel(Parcel in) {
            return new RecommendReasonEntity(in);
        }

        @Override
        public RecommendReasonEntity[] newArray(int size) {
            return new RecommendReasonEntity[size];
        }
    };
}
