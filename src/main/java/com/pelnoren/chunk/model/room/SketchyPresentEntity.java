/*
 * Models a gift: its id, name, icon URLs, target user ids and send mode. It is built from JSON,
 * written back to JSON and passed between components as a Parcelable. initSelf parses the server
 * object, while toJsonObject and toLocalJsonObject both go through appendSelfKeyValue, which
 * subclasses extend to add their own keys. toLocalJsonObject first overwrites sendMode and users
 * from the chosen mode and mic users, so it changes this object as well as building the JSON.
 * Equality and hashing use only the gift id.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SketchyPresentEntity implements IEntity, Parcelable {
    /**
     * CREATOR rebuilds instances through the Parcel constructor, so it depends on that
     * constructor's read order.
     */
    public static final Creator<SketchyPresentEntity> CREATOR = new Creator<SketchyPresentEntity>() {
        @Override
        public SketchyPresentEntity createFromParcel(Parcel in) {
            return new SketchyPresentEntity(in);
        }

        @Override
        public SketchyPresentEntity[] newArray(int size) {
            return new SketchyPresentEntity[size];
        }
    };

    private int giftId;

    private String name;

    private PresenterIconUrlEntity iconUrl;

    private int[] users;

    private String sendMode;

    public SketchyPresentEntity(JSONObject dataObject) {
        initSelf(dataObject);
    }

    @Override
    public void initSelf(JSONObject dataObject) {
        if(dataObject != null){
            // A missing giftId becomes -1, which assertSelfNonNull rejects.
            giftId = dataObject.optInt("giftId", -1);
            name = dataObject.optString("name", "");
            // iconUrl may arrive either as a nested object or as a plain value; the string form of
            // the key is used when it is not an object.
            if(dataObject.optJSONObject("iconUrl") != null){
                iconUrl = new PresenterIconUrlEntity(dataObject.optJSONObject("iconUrl"));
            }else {
                iconUrl = new PresenterIconUrlEntity(dataObject.optString("iconUrl"));
            }
            sendMode = dataObject.optString("sendMode", "");
            JSONArray usersArray = dataObject.optJSONArray("users");
            if(usersArray != null){
                int fetch = usersArray.length();
                users = new int[fetch];
                for(int idx = 0; idx < fetch; idx += 1){
                    // optInt gives 0 for an entry that is not a number, so the array keeps the
                    // server's length and order.
                    users[idx] = usersArray.optInt(idx);
                }
            }
        }else{
            giftId = -1;
            name = "";
            // With no source object the id is -1 and the icon is the shared default from
            // buildFancied; users and sendMode are left untouched.
            iconUrl = PresenterIconUrlEntity.buildFancied();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on giftId, so two gifts with the same id but different users or
        // sendMode are equal. hashCode is overridden to match.
        return o == this ||
                !((!(o instanceof SketchyPresentEntity)) || getGiftId() != ((SketchyPresentEntity)o).getGiftId());
    }

    @Override
    public int hashCode() {
        return getGiftId();
    }

    @Override
    public boolean assertSelfNonNull() {
        // Both a missing id (-1) and a null source object fail this check; an id of 0 passes.
        return getGiftId() >= 0;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getName() {
        return name;
    }

    public final int[] getUsers() {
        return users;
    }

    public final String getSendMode() {
        return sendMode;
    }

    public String getIconHoverUrl() {
        return iconUrl == null ? "" : iconUrl.getHover();
    }

    public String getIconNormalUrl(){
        return iconUrl == null ? "" : iconUrl.getNormal();
    }

    public PresenterIconUrlEntity getIconUrlEntity() {
        return iconUrl;
    }

    public final JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        appendSelfKeyValue(jsonObject);
        return jsonObject;
    }

    /**
     * Rewrites sendMode and users on this instance, then serialises it. Users are the main mic
     * user followed by the deputy, skipping nulls. With both present, users becomes [mainId,
     * deputyId]; with neither, it becomes an empty array, serialised as "users": [].
     */
    public final JSONObject toLocalJsonObject(RoomConfig.RoomSendGiftMode giftMode, MicQueueUserEntity mainUser, CurrentDuetDeputyUserEntity deputyUser){
        sendMode = giftMode.serverValue;
        List<BaseUserEntity> userEntities = new ArrayList<>();
        if (mainUser != null){
            userEntities.add(mainUser);
        }
        if (deputyUser != null){
            userEntities.add(deputyUser);
        }

        int fetchUserSize = userEntities.size();
        // The existing array is reused when its length already matches and replaced otherwise.
        // Every slot is then overwritten, so no earlier id remains.
        if(users == null || users.length != fetchUserSize){
            users = new int[fetchUserSize];
        }
        for(int idx = 0; idx < fetchUserSize; idx += 1){
            users[idx] = userEntities.get(idx).getUserId();
        }
        JSONObject jsonObject;
        jsonObject = new JSONObject();
        appendSelfKeyValue(jsonObject);
        return jsonObject;
    }

    /**
     * Writes giftId, name, iconUrl and sendMode, and writes users only when it is non-null. A
     * JSONException stops the writing, and the keys already put stay in the object.
     */
    protected void appendSelfKeyValue(JSONObject jsonObject)  {
        try {
            jsonObject.put("giftId", this.getGiftId());
            jsonObject.put("name", this.getName());
            PresenterIconUrlEntity iconUrlEntity = getIconUrlEntity();
            // A null icon entity is written as an empty object rather than null.
            jsonObject.put("iconUrl", iconUrlEntity == null ? new JSONObject() : iconUrlEntity.toJsonObject());
            jsonObject.put("sendMode", this.getSendMode());
            if(users != null){
                JSONArray array = new JSONArray();
                for(int idx = 0, size = users.length; idx < size; idx += 1){
                    array.put(this.users[idx]);
                }
                jsonObject.put("users", array);
            }
        } catch (JSONException e) {
            //如果设置失败，什么都不用干
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    protected SketchyPresentEntity(Parcel in) {
        giftId = in.readInt();
        name = in.readString();
        iconUrl = in.readParcelable(PresenterIconUrlEntity.class.getClassLoader());
        users = in.createIntArray();
        sendMode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(giftId);
        dest.writeString(name);
        dest.writeParcelable(iconUrl, flags);
        dest.writeIntArray(users);
        dest.writeString(sendMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
