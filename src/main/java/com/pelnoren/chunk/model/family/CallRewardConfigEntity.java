/*
 * Holds a cumulative call count and the award entries tied to it, parsed from JSON, passed through
 * a Parcel, and written back to JSON by toString. The object counts as valid only when the award
 * list is non-empty.
 */
package com.pelnoren.chunk.model.family;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallRewardConfigEntity implements IEntity, Parcelable {

    private int times;//	累计集合次数
    private ArrayList<CallAwardsConfigTypeEntity> awards;//领奖数据项

    public CallRewardConfigEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * Reads times, then the award list, matching the order writeToParcel uses; a list written as
     * null comes back null.
     */
    protected CallRewardConfigEntity(Parcel in) {
        this.times = in.readInt();
        this.awards = in.createTypedArrayList(CallAwardsConfigTypeEntity.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.times);
        dest.writeTypedList(this.awards);
    }

    public static final Creator<CallRewardConfigEntity> CREATOR = new Creator<CallRewardConfigEntity>() {
        @Override
        public CallRewardConfigEntity createFromParcel(Parcel in) {
            return new CallRewardConfigEntity(in);
        }

        @Override
        public CallRewardConfigEntity[] newArray(int size) {
            return new CallRewardConfigEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // A missing count becomes 0.
            times = jsonObject.optInt("times", 0);
            JSONArray jsObtains = jsonObject.optJSONArray("awards");
            // Without an "awards" array the list stays as it was; elements that are not objects
            // are skipped.
            if (jsObtains != null) {
                awards = new ArrayList<>();
                int obtainLength = jsObtains.length();
                JSONObject obtain;
                for (int i = 0; i < obtainLength; i++) {
                    obtain = jsObtains.optJSONObject(i);
                    if (obtain != null) {
                        awards.add(new CallAwardsConfigTypeEntity(obtain));
                    }
                }
            }
        } else {
            // A null object resets the count to 0 and the list to null.
            times = 0;
            awards = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only when at least one award was parsed.
        return !CollectionUtils.isEmpty(awards);
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public ArrayList<CallAwardsConfigTypeEntity> getAwards() {
        return awards;
    }

    public void setAwards(ArrayList<CallAwardsConfigTypeEntity> awards) {
        this.awards = awards;
    }

    /**
     * Serializes to JSON with each award as a string entry, not a nested object. A null awards
     * list is written as an empty array.
     */
    @Override
    public String toString() {
        // Example: times 3 with a null list gives {"times":3,"awards":[]}, and each award appears
        // as the string returned by its own toString.
        JSONObject jsCallRewardConfig = new JSONObject();
        try {
            jsCallRewardConfig.put("times", times);
            JSONArray jsAwards = new JSONArray();
            if (awards != null) {
                for (CallAwardsConfigTypeEntity award : awards){
                    jsAwards.put(award.toString());
                }
            }
            jsCallRewardConfig.put("awards", jsAwards);
        } catch (JSONException e) {
        }

        return jsCallRewardConfig.toString();
    }
}
