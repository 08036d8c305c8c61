/*
 * Extends the family data with a total member count and the current user's role, both read from
 * JSON after the parent has read its own fields. In a Parcel these two values follow the parent's
 * data: writeToParcel appends them after the parent writes, and the Parcel constructor reads them
 * after super(in).
 */
package com.pelnoren.chunk.model.family;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AccountRemoveFamilyEntity extends FamilyEntity{

    private int memberNum;//家族总成员数量
    private String role;//该家族对当前用户的角色

    public AccountRemoveFamilyEntity(JSONObject jsonObject) {
        super(jsonObject);
        if (jsonObject != null) {
            memberNum=jsonObject.optInt("memberNum");
            role=jsonObject.optString("role");
        }else {
            // A null object leaves the count at 0 and the role null; otherwise a missing role
            // becomes an empty string.
            memberNum = 0;
            role = null;
        }
    }

    public int getMemberNum() {
        return memberNum;
    }

    public String getRole() {
        return role;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's data goes first so that the Parcel constructor, which calls super(in)
        // before reading these two values, sees the same order.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.memberNum);
        dest.writeString(this.role);
    }

    /**
     * Reads only this class's two values and none of the parent's, so it gives correct results
     * only on a Parcel already positioned past the parent's data.
     */
    public void readFromParcel(Parcel source) {
        this.memberNum = source.readInt();
        this.role = source.readString();
    }

    protected AccountRemoveFamilyEntity(Parcel in) {
        super(in);
        this.memberNum = in.readInt();
        this.role = in.readString();
    }

    public static final Parcelable.Creator<AccountRemoveFamilyEntity> CREATOR = new Parcelable.Creator<AccountRemoveFamilyEntity>() {
        @Override
        public AccountRemoveFamilyEntity createFromParcel(Parcel source) {
            return new AccountRemoveFamilyEntity(source);
        }

        @Override
        public AccountRemoveFamilyEntity[] newArray(int size) {
            return new AccountRemoveFamilyEntity[size];
        }
    };
}
