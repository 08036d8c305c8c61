/*
 * Base class for timed records that go to JSON and to a Parcel. The shared time is stored under
 * the key "t". Subclasses add their own fields through appendSelfValue, and they extend the Parcel
 * write and read in the same order.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AbsMusicInstrumentAccompaniedRecordEntity implements Parcelable {

    public final int time;

    protected AbsMusicInstrumentAccompaniedRecordEntity(int time) {
        this.time = time;
    }


    protected AbsMusicInstrumentAccompaniedRecordEntity(JSONObject json) {
        // optInt yields 0 when "t" is missing or is not a number.
        time = json.optInt("t");
    }

    protected AbsMusicInstrumentAccompaniedRecordEntity(Parcel in) {
        time = in.readInt();
    }

    /**
     * Final, so every subclass gets the same layout: time is put first, then the subclass hook
     * adds its fields to the same object.
     */
    public final JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("t", time);
            appendSelfValue(object);
        } catch (JSONException e) {
            //do nothing
        }
        return object;
    }

    /**
     * Hook for subclasses; the base adds nothing beyond "t".
     */
    protected void appendSelfValue(JSONObject object) throws JSONException {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
    }

    public static final Creator<AbsMusicInstrumentAccompaniedRecordEntity> CREATOR = new Creator<AbsMusicInstrumentAccompaniedRecordEntity>() {
        @Override
        public AbsMusicInstrumentAccompaniedRecordEntity createFromParcel(Parcel in) {
            return new AbsMusicInstrumentAccompaniedRecordEntity(in);
        }

        @Override
        public AbsMusicInstrumentAccompaniedRecordEntity[] newArray(int size) {
            return new AbsMusicInstrumentAccompaniedRecordEntity[size];
        }
    };
}
