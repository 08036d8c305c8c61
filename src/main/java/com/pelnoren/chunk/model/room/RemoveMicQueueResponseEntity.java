/*
 * Extends the append/prior mic queue response with the removed user and a flag saying whether the
 * removed entry was the current one. initSelf runs the parent's parsing first and then reads these
 * two fields. In the Parcel the parent's data comes first, then deleteUser, then isCurrent, and
 * the Parcel constructor reads them back in that order.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 删除排麦 Response
 */
public class RemoveMicQueueResponseEntity extends AppendOrPriorMicQueueResponseEntity implements Parcelable {
    private BaseUserEntity deleteUser;
    private int isCurrent;

    public RemoveMicQueueResponseEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if (jsonObject != null) {
            // The has check leaves deleteUser null when the key is absent, instead of building a
            // user from null.
            if (jsonObject.has("deleteUser")) {
                deleteUser = new BaseUserEntity(jsonObject.optJSONObject("deleteUser"));
            }
            // A missing flag gives 0, so isRemovedCurrent returns false.
            isCurrent = jsonObject.optInt("isCurrent", 0);
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Only the parent's data is checked; deleteUser may be null here.
        return super.assertSelfNonNull();
    }

    public BaseUserEntity getDeleteUser() {
        return deleteUser;
    }

    public boolean isRemovedCurrent() {
        return isCurrent == 1;
    }

    protected RemoveMicQueueResponseEntity(Parcel in) {
        // super(in) must come first because writeToParcel writes the parent's data before this
        // class's fields.
        super(in);
        deleteUser = in.readParcelable(BaseUserEntity.class.getClassLoader());
        isCurrent = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(deleteUser, flags);
        dest.writeInt(isCurrent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RemoveMicQueueResponseEntity> CREATOR = new Creator<RemoveMicQueueResponseEntity>() {
        @Override
        public RemoveMicQueueResponseEntity createFromParcel(Parcel in) {
            return new RemoveMicQueueResponseEntity(in);
        }

        @Override
        public RemoveMicQueueResponseEntity[] newArray(int size) {
            return new RemoveMicQueueResponseEntity[size];
        }
    };
}
