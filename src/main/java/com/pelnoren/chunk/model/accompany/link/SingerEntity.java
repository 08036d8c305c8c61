/*
 * A singer's id and name, built either from JSON or from a Parcel. The Parcel constructor,
 * readFromParcel and writeToParcel all use the same order, id then name, and must stay in step.
 * assertSelfNonNull passes only for a positive id, so a missing "singerId", read by optInt as 0,
 * fails it.
 */
package com.pelnoren.chunk.model.accompany.link;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class SingerEntity implements IEntity,Parcelable {

    private int singerId;
    private String name;

    public SingerEntity(JSONObject jsonObject){
        initSelf(jsonObject);
    }

    /**
     * Reads in the order writeToParcel writes: the int id first, then the name.
     */
    protected SingerEntity(Parcel in) {
        singerId = in.readInt();
        name = in.readString();
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        singerId = jsonObject.optInt("singerId");
        name = jsonObject.optString("name");
    }

    @Override
    public boolean assertSelfNonNull() {
        return singerId > 0;
    }

    public int getSingerId() {
        return singerId;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(singerId);
        dest.writeString(name);
    }

    /**
     * Refills an existing instance in the same id-then-name order used by the Parcel constructor.
     */
    public void readFromParcel(Parcel parcel){
        singerId = parcel.readInt();
        name = parcel.readString();
    }

    @Override
    public int describeContents() {
        // Nothing here needs special Parcel handling, so 0 is returned.
        return 0;
    }

    /**
     * Android looks up this field to rebuild instances and arrays when unparcelling.
     */
    public static final Creator<SingerEntity> CREATOR = new Creator<SingerEntity>() {
        @Override
        public SingerEntity createFromParcel(Parcel in) {
            return new SingerEntity(in);
        }

        @Override
        public SingerEntity[] newArray(int size) {
            return new SingerEntity[size];
        }
    };
}
