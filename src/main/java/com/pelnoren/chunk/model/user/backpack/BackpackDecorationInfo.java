/*
 * Holds a backpack decoration's id, type string, duration in days and link, filled either from
 * JSON or from a Parcel. The JSON path uses optInt and optString without fallbacks, so missing
 * keys give 0 and empty strings. assertSelfNonNull then rejects any id of 0 or below. Reading from
 * a Parcel appears twice: the protected constructor used by CREATOR, and readFromParcel for
 * refilling an existing instance. Both must read fields in the order writeToParcel writes them.
 */
package com.pelnoren.chunk.model.user.backpack;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.users.backpack.info.DecorationInfoType;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class BackpackDecorationInfo implements IEntity, Parcelable {

    private int decorationId;//id

    @DecorationInfoType.DecorationInfoTypeDef
    private String type;//装饰品类型

    private int day;//期限，单位-天

    private String link;//装饰品链接

    public BackpackDecorationInfo(JSONObject json) {
        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        // A null json leaves every field at its Java default, 0 or null, so the entity fails
        // assertSelfNonNull.
        if (json != null) {
            decorationId = json.optInt("decorationId");
            type = json.optString("type");
            day = json.optInt("day");
            link = json.optString("link");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Only the id decides validity; an empty type or link still passes.
        return decorationId > 0;
    }

    public int getDecorationId() {
        return decorationId;
    }

    public void setDecorationId(int decorationId) {
        this.decorationId = decorationId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getLink() {
        return link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is int, string, int, string. Both readers below rely on this order.
        dest.writeInt(this.decorationId);
        dest.writeString(this.type);
        dest.writeInt(this.day);
        dest.writeString(this.link);
    }

    /**
     * Refills this instance in place rather than creating a new one. It must stay in step with
     * writeToParcel and the Parcel constructor.
     */
    public void readFromParcel(Parcel source){
        this.decorationId = source.readInt();
        this.type = source.readString();
        this.day = source.readInt();
        this.link = source.readString();
    }

    protected BackpackDecorationInfo(Parcel in) {
        this.decorationId = in.readInt();
        this.type = in.readString();
        this.day = in.readInt();
        this.link = in.readString();
    }

    public static final Parcelable.Creator<BackpackDecorationInfo> CREATOR = new Parcelable.Creator<BackpackDecorationInfo>() {
        @Override
        public BackpackDecorationInfo createFromParcel(Parcel source) {
            return new BackpackDecorationInfo(source);
        }

        @Override
        public BackpackDecorationInfo[] newArray(int size) {
            return new BackpackDecorationInfo[size];
        }
    };
}
