/*
 * Holds the applicant and rejector of a rejected seat request, filled from JSON or restored from a
 * Parcel. With JSON present, initSelf builds both objects even when their keys are missing. That
 * leaves assertSelfNonNull to judge their content. Parcel order is applicant, then rejector.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 申请上麦被拒绝
 */
public class RejectJoinVoiceSeatsResponseEntity implements IEntity, Parcelable {

    private ApplicantsUserEntity applicant;
    private BaseUserEntity rejector;

    public RejectJoinVoiceSeatsResponseEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optJSONObject returns null for a missing key, and the object is still built from
            // that null. So a non-null field does not mean the key was present.
            applicant = new ApplicantsUserEntity(jsonObject.optJSONObject("applicant"));
            rejector = new BaseUserEntity(jsonObject.optJSONObject("rejector"));
        } else {
            applicant = null;
            rejector = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Both users must be non-null and pass their own checks.
        return applicant != null && applicant.assertSelfNonNull() && rejector != null && rejector.assertSelfNonNull();
    }

    public ApplicantsUserEntity getApplicant() {
        return applicant;
    }

    public BaseUserEntity getRejector() {
        return rejector;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: applicant, then rejector.
        dest.writeParcelable(this.applicant, flags);
        dest.writeParcelable(this.rejector, flags);
    }

    protected RejectJoinVoiceSeatsResponseEntity(Parcel in) {
        // Each type's own class loader lets the Parcel find its CREATOR.
        this.applicant = in.readParcelable(ApplicantsUserEntity.class.getClassLoader());
        this.rejector = in.readParcelable(BaseUserEntity.class.getClassLoader());
    }

    public static final Creator<RejectJoinVoiceSeatsResponseEntity> CREATOR = new Creator<RejectJoinVoiceSeatsResponseEntity>() {
        @Override
        public RejectJoinVoiceSeatsResponseEntity createFromParcel(Parcel source) {
            return new RejectJoinVoiceSeatsResponseEntity(source);
        }

        @Override
        public RejectJoinVoiceSeatsResponseEntity[] newArray(int size) {
            return new RejectJoinVoiceSeatsResponseEntity[size];
        }
    };
}
