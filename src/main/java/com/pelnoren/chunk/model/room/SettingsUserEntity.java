/*
 * Extends the base user entity with a role string and a nested user-setting entity parsed from
 * "userSetting". initSelf sets both fields in either branch: from the JSON, or, for a null object,
 * to an empty role and a setting from UserSettingEntity.buildFancied. The Parcel path writes the
 * base fields, then the role, then the setting, and the Parcel constructor reads them back in that
 * order.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 管理员二级权限用户实体
 */


public class SettingsUserEntity extends BaseUserEntity implements Parcelable {

    private UserSettingEntity userSetting;                         //用户二级权限已设状态实体
    private String role;                                               //用户角色

    public SettingsUserEntity(JSONObject json){
        super(json);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if(null != jsonObject){
            // A missing "role" becomes an empty string rather than null, which keeps the role !=
            // null part of assertSelfNonNull true.
            role = jsonObject.optString("role", "");
            // A missing "userSetting" passes null on to the UserSettingEntity constructor.
            userSetting = new UserSettingEntity(jsonObject.optJSONObject("userSetting"));
        }else {
            role = "";
            userSetting = UserSettingEntity.buildFancied();
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull() && userSetting != null && role != null;
    }

    public UserSettingEntity getUserSetting() {
        return userSetting;
    }

    protected SettingsUserEntity(Parcel in){
        super(in);
        // Reads the role before the setting, matching the write order in writeToParcel.
        role = in.readString();
        userSetting = in.readParcelable(UserSettingEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(role);
        dest.writeParcelable(userSetting, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SettingsUserEntity> CREATOR = new Creator<SettingsUserEntity>() {
        @Override
        public SettingsUserEntity createFromParcel(Parcel in) {
            return new SettingsUserEntity(in);
        }

        @Override
        public SettingsUserEntity[] newArray(int size) {
            return new SettingsUserEntity[size];
        }
    };
}
