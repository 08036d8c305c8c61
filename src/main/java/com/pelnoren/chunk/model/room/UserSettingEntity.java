/*
 * Holds two per-user restriction times, one for the mic and one for chat, read from a JSON object
 * or JSON text and passed between components as a Parcelable. buildFancied hands out one shared,
 * lazily created instance whose times are 0 unless changed through the setters. initSelf
 * overwrites the times only for a non-null object, so the no-argument constructor relies on the
 * Java default of 0.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingEntity implements Parcelable, IEntity {

    private long disabledMicTime;//上麦禁止时间
    private long disabledChatTime;//留言禁言时间

    public UserSettingEntity() {
        initSelf(null);
    }

    public UserSettingEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * Throws JSONException when the text is not a valid JSON object, before any field is set.
     */
    public UserSettingEntity(String jsonObjectStr) throws JSONException {
        initSelf(new JSONObject(jsonObjectStr));
    }

    private static volatile UserSettingEntity mFanciedInstance = null;

    /**
     * Double-checked locking: the volatile field plus the second null check inside the lock keep
     * two threads from creating separate instances. Every caller gets the same object, so a setter
     * call on it is seen by all of them.
     */
    public static UserSettingEntity buildFancied() {
        if (mFanciedInstance == null) {
            synchronized (UserSettingEntity.class) {
                if (mFanciedInstance == null) {
                    mFanciedInstance = new UserSettingEntity();
                }
            }
        }
        return mFanciedInstance;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // A missing key gives 0.
            disabledMicTime = jsonObject.optLong("disabledMicTime", 0);
            disabledChatTime = jsonObject.optLong("disabledChatTime", 0);
        }
    }

    public long getDisabledMicTime() {
        return disabledMicTime;
    }

    public void setDisabledMicTime(long disabledMicTime) {
        this.disabledMicTime = disabledMicTime;
    }

    public long getDisabledChatTime() {
        return disabledChatTime;
    }

    public void setDisabledChatTime(long disabledChatTime) {
        this.disabledChatTime = disabledChatTime;
    }


    /**
     * Reads the mic time, then the chat time, the order writeToParcel uses.
     */
    protected UserSettingEntity(Parcel in) {
        disabledMicTime = in.readLong();
        disabledChatTime = in.readLong();
    }

    public static final Creator<UserSettingEntity> CREATOR = new Creator<UserSettingEntity>() {
        @Override
        public UserSettingEntity createFromParcel(Parcel in) {
            return new UserSettingEntity(in);
        }

        @Override
        public UserSettingEntity[] newArray(int size) {
            return new UserSettingEntity[size];
        }
    };

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(disabledMicTime);
        dest.writeLong(disabledChatTime);
    }
}
