/*
 * Holds a match result for a room: the room id and a list of per-user seat entries. It can be
 * built from JSON through initSelf or passed through an Android Parcel, and both paths fill the
 * same two fields. getSeatNoForUserId looks up which seat a given user was placed in.
 */
package com.pelnoren.chunk.model.voicechat.singerduel.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingerDuelMatchResultEntity implements IEntity, Parcelable{
    private String roomId;
    private ArrayList<SingerDuelMatchResultUserEntity> userSeats;

    public SingerDuelMatchResultEntity(JSONObject data) {
        initSelf(data);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, so the two methods must change
     * together. A null seat list written by writeTypedList comes back as null here.
     */
    protected SingerDuelMatchResultEntity(Parcel in) {
        roomId = in.readString();
        userSeats = in.createTypedArrayList(SingerDuelMatchResultUserEntity.CREATOR);
    }

    public static final Creator<SingerDuelMatchResultEntity> CREATOR = new Creator<SingerDuelMatchResultEntity>() {
        @Override
        public SingerDuelMatchResultEntity createFromParcel(Parcel in) {
            return new SingerDuelMatchResultEntity(in);
        }

        @Override
        public SingerDuelMatchResultEntity[] newArray(int size) {
            return new SingerDuelMatchResultEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeTypedList(userSeats);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void initSelf(JSONObject data) {
        if(data != null){
            roomId = data.optString("roomId");
            // userSeats stays null when the key is missing, is not an array or is empty, so
            // callers of getUserSeats must handle null.
            if(data.has("userSeats")){
                JSONArray array = data.optJSONArray("userSeats");
                if(array != null && array.length() > 0){
                    userSeats = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // A non-object element gives null here, and the user entity then keeps
                        // userId 0 and seatNo 0.
                        userSeats.add(new SingerDuelMatchResultUserEntity(array.optJSONObject(i)));
                    }
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    public String getRoomId() {
        return roomId;
    }

    public ArrayList<SingerDuelMatchResultUserEntity> getUserSeats() {
        return userSeats;
    }

    /**
     * Returns -2 when the list is null or empty or no entry matches, and the first match wins if a
     * user appears twice. For example, with seats [{userId 7, seatNo 1}], user 7 gives 1 and user
     * 8 gives -2.
     */
    public int getSeatNoForUserId(int userId){
        if(CollectionUtils.isEmpty(userSeats)){
            return -2;
        }
        int seatNo = -2;
        for (SingerDuelMatchResultUserEntity u: userSeats) {
            if(u.getUserId() == userId){
                seatNo = u.getSeatNo();
                break;
            }
        }
        return seatNo;
    }
}
