/*
 * Represents one reason for removing a singer from the mic queue. It is a MultiLanguageString with
 * an extra integer reasonId, read from JSON or a Parcel and written back to JSON and Parcel. The
 * parent class handles the shared fields, and each override adds reasonId after the parent's step.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MicqueueRemoveReasonEntity extends MultiLanguageString implements Parcelable {


    /**
     * ID
     */
    public final int reasonId;

    public MicqueueRemoveReasonEntity(JSONObject jsonObject) {
        super(jsonObject);

        // A missing "reasonId" becomes -1, which hasContent treats as having no content.
        reasonId = jsonObject.optInt("reasonId", -1);
    }

    /**
     * Must read in the order writeToParcel writes: the parent's data first, then the int.
     */
    protected MicqueueRemoveReasonEntity(Parcel in) {
        super(in);
        reasonId = in.readInt();
    }

    public static final Creator<MicqueueRemoveReasonEntity> CREATOR = new Creator<MicqueueRemoveReasonEntity>() {
        @Override
        public MicqueueRemoveReasonEntity createFromParcel(Parcel in) {
            return new MicqueueRemoveReasonEntity(in);
        }

        @Override
        public MicqueueRemoveReasonEntity[] newArray(int size) {
            return new MicqueueRemoveReasonEntity[size];
        }
    };

    @Override
    public boolean hasContent() {
        // Content needs both the parent's content and a reasonId other than -1.
        return super.hasContent()
                && reasonId != -1;
    }

    @Override
    protected void appendSubElements(JSONObject jsonObject) {
        super.appendSubElements(jsonObject);
        try {
            jsonObject.put("reasonId", reasonId);
        } catch (JSONException e) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(reasonId);
    }
}
