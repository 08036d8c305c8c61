/*
 * Holds one entry for the room-exit screen: an API path, a tag, two resource ids, a loosely typed
 * payload, a recommend flag and a three-valued load state, and passes them between components as a
 * Parcelable. The Parcel constructor and writeToParcel must handle the same fields in the same
 * order: api, tag, resId, resErrorId, state, then the flag as one byte. The entities payload is
 * only held in memory and is not written to the Parcel, so an instance rebuilt through CREATOR has
 * entities null.
 */
package com.pelnoren.chunk.controller.activity.roomsub.out.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 退房对象
 *
 */
public class OutRoomEntity implements IEntity, Parcelable {

    private String api;
    private int resId;
    private Object entities;
    /**
     * An int field defaults to 0, so a new instance reads as complete and both hasErrorState and
     * hasLoadingState return false until loadingState or errorState is called.
     */
    private int state;//0:complete;1:loading;2error;
    private String tag;
    private int resErrorId;
    private boolean isQuitRoomRecommend;

    public OutRoomEntity() {

    }


    /**
     * Reads must follow the exact order of writeToParcel, or every later value lands in the wrong
     * field.
     */
    protected OutRoomEntity(Parcel in) {
        api = in.readString();
        tag = in.readString();
        resId = in.readInt();
        resErrorId = in.readInt();
        state = in.readInt();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        isQuitRoomRecommend = in.readByte() != 0;
    }

    public static final Creator<OutRoomEntity> CREATOR = new Creator<OutRoomEntity>() {
        @Override
        public OutRoomEntity createFromParcel(Parcel in) {
            return new OutRoomEntity(in);
        }

        @Override
        public OutRoomEntity[] newArray(int size) {
            return new OutRoomEntity[size];
        }
    };

    @Override
    public boolean assertSelfNonNull() {
        // No field is checked, so every instance passes, including one with api and tag still
        // null.
        return true;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {

    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public Object getEntities() {
        return entities;
    }

    public void setEntities(Object entities) {
        this.entities = entities;
    }

    public void completeState() {
        state = 0;
    }

    public void loadingState() {
        state = 1;
    }

    public void errorState() {
        state = 2;
    }

    public boolean hasErrorState() {
        return state == 2;
    }

    public boolean hasLoadingState() {
        return state == 1;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean hasFriend() {
        // True only for an exact match with one of the two follow-list paths; a null api gives
        // false because equals is called on the literal.
        return "/api/user/follows".equals(api) ||
                "/v2/api/user/follows".equals(api);
    }

    public int getResErrorId() {
        return resErrorId;
    }

    public void setResErrorId(int resErrorId) {
        this.resErrorId = resErrorId;
    }

    public boolean isQuitRoomRecommend() {
        return isQuitRoomRecommend;
    }

    public void setQuitRoomRecommend(boolean quitRoomRecommend) {
        isQuitRoomRecommend = quitRoomRecommend;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(api);
        dest.writeString(tag);
        dest.writeInt(resId);
        dest.writeInt(resErrorId);
        dest.writeInt(state);
        dest.writeByte((byte) (isQuitRoomRecommend ? 1 : 0));
    }
}
