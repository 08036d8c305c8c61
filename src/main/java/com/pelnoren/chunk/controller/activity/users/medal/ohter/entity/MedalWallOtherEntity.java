/*
 * Holds another user's medal wall, parsed from a JSON response and passed between Android
 * components as a Parcelable. initSelf fills four fields: a total count, a list of category items
 * (each parsed by MedalWallOtherItemEntity) and two lists of simple medal entries. writeToParcel
 * and the Parcel constructor write and read those four fields in the same order, so a round trip
 * restores them.
 */
package com.pelnoren.chunk.controller.activity.users.medal.ohter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedalWallOtherEntity implements IEntity, Parcelable {
    /***获得勋章数**/
    private int acquiredTotal;
    private ArrayList<MedalWallOtherItemEntity> medals;
    //放到聊天圈
    private ArrayList<SimpleMedalWallEntity> chatArea;
    //放到个人主页
    private ArrayList<SimpleMedalWallEntity> profilePage;

    /**
     * Parses at once. A null object leaves every field at its default, so medals stays null and
     * assertSelfNonNull reports false.
     */
    public MedalWallOtherEntity(JSONObject jsonObject){
        this.initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null){
            acquiredTotal = jsonObject.optInt("acquiredTotal");

            JSONArray medalsJsonArray = jsonObject.optJSONArray("medals");
            // medals is created whenever the object is non-null, so a missing or empty array gives
            // an empty list, not null.
            medals = new ArrayList<>();
            if (medalsJsonArray != null && medalsJsonArray.length() != 0){
                for (int i = 0; i < medalsJsonArray.length(); i++) {
                    // Non-object entries are not skipped here: optJSONObject returns null, and the
                    // item constructor then leaves its category and list null.
                    medals.add(new MedalWallOtherItemEntity(medalsJsonArray.optJSONObject(i)));
                }
            }

            JSONArray chatAreaJsonArray = jsonObject.optJSONArray("chatArea");
            // chatArea and profilePage stay null when their array is missing or empty, so callers
            // must check for null before iterating.
            if (chatAreaJsonArray != null && chatAreaJsonArray.length() != 0){
                chatArea = new ArrayList<>();
                for (int i = 0; i < chatAreaJsonArray.length(); i++) {
                    JSONObject tmp = chatAreaJsonArray.optJSONObject(i);
                    // Entries that are not JSON objects are dropped, so the list can be shorter
                    // than the array.
                    if (tmp != null){
                        chatArea.add(new SimpleMedalWallEntity(tmp));
                    }

                }
            }

            JSONArray profilePageJsonArray = jsonObject.optJSONArray("profilePage");
            if (profilePageJsonArray != null && profilePageJsonArray.length() != 0){
                profilePage = new ArrayList<>();
                for (int i = 0; i < profilePageJsonArray.length(); i++) {
                    JSONObject tmp = profilePageJsonArray.optJSONObject(i);
                    if (tmp != null){
                        profilePage.add(new SimpleMedalWallEntity(tmp));
                    }

                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // After JSON parsing this is true exactly when the input object was non-null, because only
        // that case assigns medals.
        return medals != null;
    }

    public int getAcquiredTotal() {
        return acquiredTotal;
    }

    public ArrayList<MedalWallOtherItemEntity> getMedals() {
        return medals;
    }

    public ArrayList<SimpleMedalWallEntity> getChatArea() {
        return chatArea;
    }

    public ArrayList<SimpleMedalWallEntity> getProfilePage() {
        return profilePage;
    }

    /**
     * Reads fields in the order writeToParcel writes them. A list written as null comes back null.
     */
    protected MedalWallOtherEntity(Parcel in) {
        this.acquiredTotal = in.readInt();
        this.medals = in.createTypedArrayList(MedalWallOtherItemEntity.CREATOR);
        this.chatArea = in.createTypedArrayList(SimpleMedalWallEntity.CREATOR);
        this.profilePage = in.createTypedArrayList(SimpleMedalWallEntity.CREATOR);
    }

    public static final Creator<MedalWallOtherEntity> CREATOR = new Creator<MedalWallOtherEntity>() {
        @Override
        public MedalWallOtherEntity createFromParcel(Parcel in) {
            return new MedalWallOtherEntity(in);
        }

        @Override
        public MedalWallOtherEntity[] newArray(int size) {
            return new MedalWallOtherEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(acquiredTotal);
        dest.writeTypedList(medals);
        dest.writeTypedList(chatArea);
        dest.writeTypedList(profilePage);
    }
}
