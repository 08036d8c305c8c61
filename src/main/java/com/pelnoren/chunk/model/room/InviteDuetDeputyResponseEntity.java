/*
 * Holds an invite id and a first-push flag read from JSON, and counts as valid only when the id is
 * a non-empty string.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class InviteDuetDeputyResponseEntity implements IEntity, Parcelable {

    private String inviteId;
    private int isFirst;//是否首次推送  1是 0否

    public InviteDuetDeputyResponseEntity(JSONObject jsonInfo){
        initSelf(jsonInfo);
    }

    @Override
    public void initSelf(JSONObject jsonData) {
        if(jsonData != null){
            inviteId = jsonData.optString("inviteId");
            isFirst = jsonData.optInt("isFirst");
        }else{
            inviteId = null;
            isFirst = 0;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // optString gives an empty string for a missing "inviteId", so the length test rejects
        // that case, not the null test.
        return inviteId != null && inviteId.length() > 0;
    }

    public String getInviteId() {
        return inviteId;
    }

    public int getIsFirst() {
        return isFirst;
    }
    /**
     * Only 1 is true; a missing key's 0 or any other number is false.
     */
    public boolean isFirst(){
        return isFirst == 1;
    }

    protected InviteDuetDeputyResponseEntity(Parcel in) {
        // Reads in the same order as writeToParcel: the id, then the flag.
        this.inviteId = in.readString();
        this.isFirst = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.inviteId);
        dest.writeInt(this.isFirst);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InviteDuetDeputyResponseEntity> CREATOR = new Creator<InviteDuetDeputyResponseEntity>() {
        @Override
        public InviteDuetDeputyResponseEntity createFromParcel(Parcel source) {
            return new InviteDuetDeputyResponseEntity(source);
        }

        @Override
        public InviteDuetDeputyResponseEntity[] newArray(int size) {
            return new InviteDuetDeputyResponseEntity[size];
        }
    };
}
