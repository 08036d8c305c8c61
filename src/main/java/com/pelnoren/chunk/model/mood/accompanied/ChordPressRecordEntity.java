/*
 * Timed record of one chord press. It adds the chord name under the JSON key "n" and writes it
 * after the time in the Parcel. isHit tells whether the press was the hit chord.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChordPressRecordEntity extends AbsMusicInstrumentAccompaniedRecordEntity implements Parcelable {

    public final String name;

    public ChordPressRecordEntity(int time, String name) {
        super(time);
        this.name = name;
    }

    public ChordPressRecordEntity(JSONObject json) {
        super(json);
        // optString gives an empty string when "n" is missing.
        this.name = json.optString("n");
    }

    protected ChordPressRecordEntity(Parcel in) {
        super(in);
        name = in.readString();
    }

    @Override
    protected void appendSelfValue(JSONObject object) throws JSONException {
        object.put("n", name);
    }

    public boolean isHit() {
        // Calling equals on the constant keeps this false, rather than throwing, when name is
        // null.
        return ChordEntity.HIT_CHORD_NAME.equals(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base writes time first, matching super(in) reading it first in the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }

    public static final Creator<ChordPressRecordEntity> CREATOR = new Creator<ChordPressRecordEntity>() {
        @Override
        public ChordPressRecordEntity createFromParcel(Parcel in) {
            return new ChordPressRecordEntity(in);
        }

        @Override
        public ChordPressRecordEntity[] newArray(int size) {
            return new ChordPressRecordEntity[size];
        }
    };
}
