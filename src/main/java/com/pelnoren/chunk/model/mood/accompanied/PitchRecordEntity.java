/*
 * Stores one pitch value for an accompanied-instrument record on top of the base record type. It
 * copies that int through JSON under the key "v" and through an Android Parcel. In both formats it
 * reads and writes after the superclass fields.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PitchRecordEntity extends AbsMusicInstrumentAccompaniedRecordEntity implements Parcelable {

    public final int pitchValueWithOffset;

    public PitchRecordEntity(int recordType, int pitchValueWithOffset) {
        super(recordType);
        this.pitchValueWithOffset = pitchValueWithOffset;
    }

    public PitchRecordEntity(JSONObject jsonObject) {
        super(jsonObject);
        // optInt yields 0 when "v" is missing or not numeric, so a missing value cannot be told
        // apart from a real pitch of 0.
        this.pitchValueWithOffset = jsonObject.optInt("v");
    }

    protected PitchRecordEntity(Parcel in) {
        super(in);
        // Must be read right after super(in), in the same position where writeToParcel writes it
        // after super.writeToParcel.
        this.pitchValueWithOffset = in.readInt();
    }

    @Override
    protected void appendSelfValue(JSONObject jsonObject) throws JSONException {
        // Uses the same "v" key that the JSON constructor reads, so a written object reads back
        // with the same value.
        jsonObject.put("v", this.pitchValueWithOffset);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.pitchValueWithOffset);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PitchRecordEntity> CREATOR = new Creator<PitchRecordEntity>() {
        @Override
        public PitchRecordEntity createFromParcel(Parcel in) {
            return new PitchRecordEntity(in);
        }

        @Override
        public PitchRecordEntity[] newArray(int size) {
            return new PitchRecordEntity[size];
        }
    };
}
