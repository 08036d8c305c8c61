/*
 * Carries a presenter's two icon URLs, a normal one and a hover one. They are read from JSON, set
 * from a single URL for both states, or restored from a Parcel, and can be written back to JSON.
 * Missing keys and a null JSON object give empty strings rather than null. buildFancied hands out
 * one lazily created, process-wide instance with both URLs empty.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主播icon头像(用户头像下面的icon)url实体类
 */
public class PresenterIconUrlEntity implements IEntity,Parcelable {
    private String normal;//普通的url
    private String hover;//高亮url,就是是否选中这个主播

    /**
     * Volatile so that the double-checked locking in buildFancied makes the fully built instance
     * visible to other threads.
     */
    private static volatile PresenterIconUrlEntity mFanciedInstance;

    /**
     * 构造方法
     */
    public PresenterIconUrlEntity() {
        initSelf(null);
    }

    public PresenterIconUrlEntity(String url) {
        this.normal = url;
        this.hover = url;
    }

    public PresenterIconUrlEntity(JSONObject jo) {
        initSelf(jo);
    }

    protected PresenterIconUrlEntity(Parcel in) {
        normal = in.readString();
        hover = in.readString();
    }

    /**
     * Every caller gets the same object, so a later initSelf call on it changes it for all of
     * them.
     */
    public static PresenterIconUrlEntity buildFancied() {
        if (mFanciedInstance == null) {
            synchronized (PresenterIconUrlEntity.class) {
                if (mFanciedInstance == null) {
                    mFanciedInstance = new PresenterIconUrlEntity();
                }
            }
        }
        return mFanciedInstance;
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            normal = json.optString("normal", "");
            hover = json.optString("hover", "");
        } else {
            normal = "";
            hover = "";
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return normal != null && hover != null;
    }

    public String getNormal() {
        return normal;
    }

    public String getHover() {
        return hover;
    }


    public static final Creator<PresenterIconUrlEntity> CREATOR = new Creator<PresenterIconUrlEntity>() {
        @Override
        public PresenterIconUrlEntity createFromParcel(Parcel in) {
            return new PresenterIconUrlEntity(in);
        }

        @Override
        public PresenterIconUrlEntity[] newArray(int size) {
            return new PresenterIconUrlEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(normal);
        dest.writeString(hover);
    }


    /**
     * Final so the JSON is always built this way; subclasses add their own keys by overriding
     * appendSelfKeyValue.
     */
    public final JSONObject toJsonObject() {
        JSONObject jo = new JSONObject();
        appendSelfKeyValue(jo);
        return jo;
    }

    protected void appendSelfKeyValue(JSONObject jo) {
        // A JSONException is swallowed, so the returned object may lack keys instead of the call
        // failing.
        try {
            jo.put("normal", normal);
            jo.put("hover", hover);
        } catch (JSONException e) {
        }
    }

}
