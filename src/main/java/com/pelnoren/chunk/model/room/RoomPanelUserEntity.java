/*
 * Models one user shown in a room panel, adding a room role to the fields parsed by the base panel
 * user entity. The role comes from the JSON "role" key, or falls back to VISITOR when the key or
 * the whole object is absent. Instances travel between components as Parcelables: the base fields
 * are written first and the role ordinal last, and the Parcel constructor reads them back in the
 * same order.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;

import org.json.JSONObject;

/**
 * @描述：房间面板用户实体类
 */
public class RoomPanelUserEntity extends PanelUserEntity implements Parcelable {

    /**
     * Never left null by initSelf, since every branch assigns it; assertSelfNonNull also requires
     * it to be set.
     */
    private RoomConfig.RoleEnum roleEnum; //用户角色

    public RoomPanelUserEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        // A null object and an object without "role" are treated alike, both giving VISITOR.
        if(null != jsonObject){
            if(jsonObject.has("role")){
                roleEnum = RoomConfig.RoleEnum.look(jsonObject.optString("role"));
            }else {
                roleEnum = RoomConfig.RoleEnum.VISITOR;
            }
        }else {
            roleEnum = RoomConfig.RoleEnum.VISITOR;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull() && roleEnum != null;
    }

    public RoomConfig.RoleEnum getRoleEnum() {
        return roleEnum;
    }

    protected RoomPanelUserEntity(Parcel in) {
        super(in);
        // Reads the ordinal written by writeToParcel, so the enum constant order must stay fixed
        // while parcels are in flight.
        roleEnum = RoomConfig.RoleEnum.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(roleEnum.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RoomPanelUserEntity> CREATOR = new Creator<RoomPanelUserEntity>() {
        @Override
        public RoomPanelUserEntity createFromParcel(Parcel in) {
            return new RoomPanelUserEntity(in);
        }

        @Override
        public RoomPanelUserEntity[] newArray(int size) {
            return new RoomPanelUserEntity[size];
        }
    };
}
