/*
 * Holds one family management log record, parsed from JSON by initSelf and passed between Android
 * components as a Parcelable. The JSON constructor and the Parcel constructor are the two ways to
 * fill it, and writeToParcel must keep the same field order as the Parcel constructor. Validity
 * depends only on the operator user being present.
 */
package com.pelnoren.chunk.model.family.manage;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 家族管理记录
 */
public class ManageLogEntity implements IEntity, Parcelable {

    private int id;          //编号
    private BaseUserEntity user; //操作人user
    private String type;     //操作类型  get 转入 set 转出
    private String detail;   //操作详情
    private long createTime; //时间

    public ManageLogEntity(JSONObject obj) {
        initSelf(obj);
    }

    @Override
    public void initSelf(JSONObject obj) {
        // A null object leaves every field at its Java default, so user stays null and
        // assertSelfNonNull returns false.
        if (null != obj) {
            id = obj.optInt("id");
            // The user is constructed here even when the "user" key is missing and null is passed
            // in, so any non-null obj makes assertSelfNonNull return true.
            user = new BaseUserEntity(obj.optJSONObject("user"));
            type = obj.optString("type");
            detail = obj.optString("detail");
            createTime = obj.optLong("createTime");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return null != user;
    }

    public int getId() {
        return id;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public String getType() {
        return type;
    }

    public String getDetail() {
        return detail;
    }

    public long getCreateTime() {
        return createTime;
    }

    public static final Creator<ManageLogEntity> CREATOR = new Creator<ManageLogEntity>() {
        @Override
        public ManageLogEntity createFromParcel(Parcel source) {
            return new ManageLogEntity(source);
        }

        @Override
        public ManageLogEntity[] newArray(int size) {
            return new ManageLogEntity[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them (id, user, type, detail,
     * createTime); changing one side without the other shifts every later value.
     */
    protected ManageLogEntity(Parcel in) {
        this.id = in.readInt();
        this.user = in.readParcelable(BaseUserEntity.class.getClassLoader());
        this.type = in.readString();
        this.detail = in.readString();
        this.createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.type);
        dest.writeString(this.detail);
        dest.writeLong(this.createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
