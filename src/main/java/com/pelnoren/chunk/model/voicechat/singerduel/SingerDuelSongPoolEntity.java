/*
 * Describes one song pool entry (numeric id, name and creation time), parsed from JSON by initSelf
 * and passed between components as a Parcelable whose read order mirrors writeToParcel.
 */
package com.pelnoren.chunk.model.voicechat.singerduel;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class SingerDuelSongPoolEntity implements IEntity, Parcelable {
    private int id;
    private String name;
    private long createTime;

    /**
     * With a null object every field keeps its default (id and createTime 0, name null), whereas
     * missing keys give 0 and an empty name.
     */
    public SingerDuelSongPoolEntity(JSONObject jsonObject){
        initSelf(jsonObject);
    }

    protected SingerDuelSongPoolEntity(Parcel in) {
        id = in.readInt();
        name = in.readString();
        createTime = in.readLong();
    }

    public static final Creator<SingerDuelSongPoolEntity> CREATOR = new Creator<SingerDuelSongPoolEntity>() {
        @Override
        public SingerDuelSongPoolEntity createFromParcel(Parcel in) {
            return new SingerDuelSongPoolEntity(in);
        }

        @Override
        public SingerDuelSongPoolEntity[] newArray(int size) {
            return new SingerDuelSongPoolEntity[size];
        }
    };

    /**
     * Always true, so any parsed pool, even one with id 0, is treated as complete.
     */
    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    @Override
    public void initSelf(JSONObject jo) {
        if (jo != null) {
            id = jo.optInt("id");
            name =jo.optString("name");
            createTime = jo.optLong("createTime");
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order int, string, long must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeLong(createTime);
    }
    }
