/*
 * Carries a notification flag, a total count and a list of reward configurations, filled from a
 * JSON object or restored from a Parcel. initSelf reads "notification", "timesOfAll" and the
 * "bonus" array. The Parcel constructor reads notification, timesOfAll and then the typed list, in
 * the same order writeToParcel writes them. An empty or missing "bonus" array leaves the list
 * null.
 */
package com.pelnoren.chunk.model.family.information;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.family.CallRewardConfigEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyCallInfoEntity implements IEntity, Parcelable {

    /**
     * 0不通知，1通知
     */
    private int notification;
    private int timesOfAll;
    private List<CallRewardConfigEntity> bonus;

    public FamilyCallInfoEntity() {
    }

    /**
     * this() runs the empty constructor, which assigns nothing, so the fields keep Java defaults
     * until initSelf sets them.
     */
    public FamilyCallInfoEntity(JSONObject json) {
        this();
        initSelf(json);
    }

    protected FamilyCallInfoEntity(Parcel in) {
        notification = in.readInt();
        timesOfAll = in.readInt();
        bonus = in.createTypedArrayList(CallRewardConfigEntity.CREATOR);
    }

    public static final Creator<FamilyCallInfoEntity> CREATOR = new Creator<FamilyCallInfoEntity>() {
        @Override
        public FamilyCallInfoEntity createFromParcel(Parcel in) {
            return new FamilyCallInfoEntity(in);
        }

        @Override
        public FamilyCallInfoEntity[] newArray(int size) {
            return new FamilyCallInfoEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(notification);
        dest.writeInt(timesOfAll);
        dest.writeTypedList(bonus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void initSelf(JSONObject json) {
        // Unlike FamilyAnchorEntity, a null object leaves every field untouched, so values from an
        // earlier call survive a call with null.
        if (json != null) {
            notification = json.optInt("notification", 0);
            timesOfAll = json.optInt("timesOfAll", 0);
            JSONArray array = json.optJSONArray("bonus");
            if (array != null) {
                int length = array.length();
                if (length > 0) {
                    bonus = new ArrayList<>(length);
                    for (int i = 0; i < length; i++) {
                        bonus.add(new CallRewardConfigEntity(array.optJSONObject(i)));
                    }
                } else {
                    bonus = null;
                }
            } else {
                bonus = null;
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Always true; no field is checked.
        return true;
    }

    /**
     * Only the value 1 reads as true; 0, 2 or a negative value all read as false.
     */
    public boolean getNotification() {
        return notification == 1;
    }

    public int getTimesOfAll() {
        return timesOfAll;
    }

    public List<CallRewardConfigEntity> getBonus() {
        return bonus;
    }
}
