/*
 * Holds one entry of a call ranking: a user id, a portrait string and a call count. It is read
 * from JSON, carried as a Parcelable and exported back to JSON under the same keys.
 * assertSelfNonNull treats an entry as usable only when a nonzero user id was parsed.
 */
package com.pelnoren.chunk.model.family;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class FamilyCallRankEntity implements Parcelable,IEntity {
    private int userId;
    private String portrait;
    private int callTimes;


    public int getUserId() {
        return userId;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getCallTimes() {
        return callTimes;
    }

    public FamilyCallRankEntity(JSONObject json) {
        this.initSelf(json);
    }

    /**
     * Two ints sit around a string, and the Parcel constructor must read them in the same userId,
     * portrait, callTimes order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userId);
        dest.writeString(this.portrait);
        dest.writeInt(this.callTimes);
    }

    protected FamilyCallRankEntity(Parcel in) {
        this.userId = in.readInt();
        this.portrait = in.readString();
        this.callTimes = in.readInt();
    }

    public static final Parcelable.Creator<FamilyCallRankEntity> CREATOR = new Parcelable.Creator<FamilyCallRankEntity>() {
        @Override
        public FamilyCallRankEntity createFromParcel(Parcel source) {
            return new FamilyCallRankEntity(source);
        }

        @Override
        public FamilyCallRankEntity[] newArray(int size) {
            return new FamilyCallRankEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject json) {
        // A null json keeps the defaults (userId and callTimes 0, portrait null), which
        // assertSelfNonNull then reports as unusable.
        if(json==null) return;
        // Missing numeric keys become 0 and a missing portrait becomes "", so {"userId":7} gives
        // userId 7, callTimes 0 and portrait "".
        userId = json.optInt("userId");
        portrait = json.optString("portrait");
        callTimes = json.optInt("callTimes");
    }

    @Override
    public boolean assertSelfNonNull() {
        return userId!=0;
    }
    public JSONObject toJson(){
        JSONObject object = new JSONObject();
        try {

            object.put("userId",userId);
            object.put("portrait",portrait);
            object.put("callTimes",callTimes);

        }catch (Exception e){

        }

        return object;
    }
    @Override
    public int describeContents() {
        return 0;
    }
}
