/*
 * Adds an applicant id and a request time to the base user data; both are parsed from JSON and
 * written to a Parcel after the parent's fields.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * @describe :申请连麦用户
 */
public class ApplicantsUserEntity extends BaseUserEntity implements Parcelable {
    private long createTime; //申请时间
    private String applicantId;

    public ApplicantsUserEntity(JSONObject obj) {
        super(obj);
    }

    protected ApplicantsUserEntity(Parcel in) {
        super(in);
        applicantId = in.readString();
        createTime = in.readLong();
    }

    @Override
    public void initSelf(JSONObject obj) {
        super.initSelf(obj);
        if (obj != null) {
            // optString without a fallback returns an empty string for a missing key, so
            // applicantId is null only when no JSON was given.
            applicantId = obj.optString("applicantId");
            // A missing createTime reads as 0.
            createTime = obj.optLong("createTime");
        } else {
            // createTime is not reset here and keeps its current value.
            applicantId = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // The applicant id is checked before the base user, so null JSON fails at once.
        return applicantId != null
                && super.assertSelfNonNull();
    }

    public String getApplicantId() {
        return applicantId;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(applicantId);
        dest.writeLong(createTime);
    }

    public static final Creator<ApplicantsUserEntity> CREATOR = new Creator<ApplicantsUserEntity>() {
        @Override
        public ApplicantsUserEntity createFromParcel(Parcel in) {
            return new ApplicantsUserEntity(in);
        }

        @Override
        public ApplicantsUserEntity[] newArray(int size) {
            return new ApplicantsUserEntity[size];
        }
    };
}
