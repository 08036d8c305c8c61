/*
 * Describes one red envelope and its claims: type and status, a user and a followUser, the
 * message, amounts and counts, and a list of per-user claim entries. initSelf fills it from a JSON
 * object and builds each list item with that item's own initSelf. The Parcel constructor and
 * writeToParcel move the same fourteen fields in one fixed order, with both users and the claim
 * list nested as Parcelables.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedEnvelopeDetailsEntity implements Parcelable, IEntity {

    private int type;
    // 用户信息
    private BaseUserEntity userEntity;
    private String message;
    private BaseUserEntity followUser;
    private int count;
    private int kd;
    private int receiveKd;
    private int receiveCount;
    private int status;
    // 领取列表
    private ArrayList<RedEnvelopeDetailsUserEntity> envelopeDetailsUserEntities;
    private int gold;
    private int useGold;
    private int duration;
    private int giveUserCount;

    /**
     * Empty object for initSelf to fill; every field stays 0 or null until then.
     */
    public RedEnvelopeDetailsEntity() {

    }

    @Override
    public boolean assertSelfNonNull() {
        // Always true, whatever the fields hold.
        return true;
    }

    /**
     * The order must match writeToParcel exactly; adding a field to only one of the two shifts
     * every later read.
     */
    protected RedEnvelopeDetailsEntity(Parcel in) {
        type = in.readInt();
        userEntity = in.readParcelable(BaseUserEntity.class.getClassLoader());
        message = in.readString();
        followUser = in.readParcelable(BaseUserEntity.class.getClassLoader());
        count = in.readInt();
        kd = in.readInt();
        receiveKd = in.readInt();
        receiveCount = in.readInt();
        status = in.readInt();
        // Pairs with writeTypedList: a null list written there comes back as null, and an empty
        // one comes back empty.
        envelopeDetailsUserEntities = in.createTypedArrayList(RedEnvelopeDetailsUserEntity.CREATOR);
        gold = in.readInt();
        useGold = in.readInt();
        duration = in.readInt();
        giveUserCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeParcelable(userEntity, flags);
        dest.writeString(message);
        dest.writeParcelable(followUser, flags);
        dest.writeInt(count);
        dest.writeInt(kd);
        dest.writeInt(receiveKd);
        dest.writeInt(receiveCount);
        dest.writeInt(status);
        dest.writeTypedList(envelopeDetailsUserEntities);
        dest.writeInt(gold);
        dest.writeInt(useGold);
        dest.writeInt(duration);
        dest.writeInt(giveUserCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void initSelf(JSONObject jsonObj) {
        // A null object leaves all fields untouched. A missing numeric key gives 0, and a missing
        // message gives an empty string.
        if(jsonObj != null) {
            type = jsonObj.optInt("type");
            status = jsonObj.optInt("status");
            // Both user objects are created even when the user or followUser key is absent; the
            // constructor then receives null.
            userEntity = new BaseUserEntity(jsonObj.optJSONObject("user"));
            message = jsonObj.optString("message");
            followUser = new BaseUserEntity(jsonObj.optJSONObject("followUser"));
            count = jsonObj.optInt("count");
            kd = jsonObj.optInt("kd");
            receiveKd = jsonObj.optInt("receiveKd");
            receiveCount = jsonObj.optInt("receiveCount");
            JSONArray usersArray = jsonObj.optJSONArray("users");
            // Without a users array the list keeps its value, which is null on a new object. With
            // an array, the list is replaced by a new one of the same length, so three array items
            // give three entries.
            if(usersArray != null) {
                envelopeDetailsUserEntities = new ArrayList<>();
                for(int i = 0; i < usersArray.length(); i ++) {
                    RedEnvelopeDetailsUserEntity envelopeDetailsUserEntity = new RedEnvelopeDetailsUserEntity();
                    // An item that isn't an object yields null here, and the entry is still added,
                    // so the list length always matches the array.
                    envelopeDetailsUserEntity.initSelf(usersArray.optJSONObject(i));
                    envelopeDetailsUserEntities.add(envelopeDetailsUserEntity);
                }
            }
            gold = jsonObj.optInt("gold");
            useGold = jsonObj.optInt("useGold");
            duration = jsonObj.optInt("duration");
            giveUserCount = jsonObj.optInt("giveUserCount");
        }
    }

    public int getType() {
        return type;
    }

    public BaseUserEntity getUserEntity() {
        return userEntity;
    }

    public String getMessage() {
        return message;
    }

    public BaseUserEntity getFollowUser() {
        return followUser;
    }

    public int getCount() {
        return count;
    }

    public int getKd() {
        return kd;
    }

    public int getReceiveKd() {
        return receiveKd;
    }

    public int getReceiveCount() {
        return receiveCount;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the field itself, so a caller's changes to the list show up in this object.
     */
    public ArrayList<RedEnvelopeDetailsUserEntity> getEnvelopeDetailsUserEntities() {
        return envelopeDetailsUserEntities;
    }

    public int getGold() {
        return gold;
    }

    public int getUseGold() {
        return useGold;
    }

    public int getDuration() {
        return duration;
    }

    public int getGiveUserCount() {
        return giveUserCount;
    }

    public static final Creator<RedEnvelopeDetailsEntity> CREATOR = new Creator<RedEnvelopeDetailsEntity>() {
        @Override
        public RedEnvelopeDetailsEntity createFromParcel(Parcel in) {
            return new RedEnvelopeDetailsEntity(in);
        }

        @Override
        public RedEnvelopeDetailsEntity[] newArray(int size) {
            return new RedEnvelopeDetailsEntity[size];
        }
    };
}
