/*
 * Holds the data for a golden medal panel: two lists of SimpleMedalWallEntity items, filed under
 * the chatArea and profilePage keys, plus an acquiredTotal count. Instances come from a server
 * JSON object, from a Parcel, or from the constructors and setters. They can be written back out
 * to a Parcel or to a JSON string. The Parcel write and read sides use the same field order
 * (chatArea, profilePage, then acquiredTotal), so a change on one side must be matched on the
 * other.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.entity.medals;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldenMedalPanelEntity implements Parcelable {


    /**
     * Read from the acquiredTotal key. It stays 0 when the JSON constructor gets null, since no
     * field is touched then.
     */
    private int acquiredTotal;
    /**
     * Either list stays null after the no-argument constructor, or when its JSON key is missing or
     * is not an array, so callers of the getters must handle null.
     */
    private ArrayList<SimpleMedalWallEntity> chatArea;
    private ArrayList<SimpleMedalWallEntity> profilePage;

    public GoldenMedalPanelEntity(ArrayList<SimpleMedalWallEntity> chatArea, ArrayList<SimpleMedalWallEntity> profilePage) {
        this.chatArea = chatArea;
        this.profilePage = profilePage;
    }

    public GoldenMedalPanelEntity() {
    }

    /**
     * With a null object every field keeps its default. Array entries that are not JSON objects
     * are skipped, so an array of two objects with a number between them yields a list of two
     * items.
     */
    public GoldenMedalPanelEntity(JSONObject json) {
        if (json != null) {
            JSONArray chatAreaJsonArray = json.optJSONArray("chatArea");
            if (chatAreaJsonArray != null) {
                chatArea = new ArrayList<>();
                for (int i = 0; i < chatAreaJsonArray.length(); i++) {
                    JSONObject dataJson = chatAreaJsonArray.optJSONObject(i);
                    if (dataJson != null) {
                        SimpleMedalWallEntity entity = new SimpleMedalWallEntity(dataJson);
                        chatArea.add(entity);
                    }
                }
            }

            JSONArray profilePageJsonArray = json.optJSONArray("profilePage");
            if (profilePageJsonArray != null) {
                profilePage = new ArrayList<>();
                for (int i = 0; i < profilePageJsonArray.length(); i++) {
                    JSONObject dataJson = profilePageJsonArray.optJSONObject(i);
                    if (dataJson != null) {
                        SimpleMedalWallEntity entity = new SimpleMedalWallEntity(dataJson);
                        profilePage.add(entity);
                    }
                }
            }
            // optInt gives 0 when the key is missing or its value cannot be read as a number.
            acquiredTotal = json.optInt("acquiredTotal");
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes. A list that was written as null comes back
     * as null from createTypedArrayList.
     */
    protected GoldenMedalPanelEntity(Parcel in) {
        chatArea = in.createTypedArrayList(SimpleMedalWallEntity.CREATOR);
        profilePage = in.createTypedArrayList(SimpleMedalWallEntity.CREATOR);
        acquiredTotal = in.readInt();
    }

    public static final Creator<GoldenMedalPanelEntity> CREATOR = new Creator<GoldenMedalPanelEntity>() {
        @Override
        public GoldenMedalPanelEntity createFromParcel(Parcel in) {
            return new GoldenMedalPanelEntity(in);
        }

        @Override
        public GoldenMedalPanelEntity[] newArray(int size) {
            return new GoldenMedalPanelEntity[size];
        }
    };

    public ArrayList<SimpleMedalWallEntity> getChatArea() {
        return chatArea;
    }

    public void setChatArea(ArrayList<SimpleMedalWallEntity> chatArea) {
        this.chatArea = chatArea;
    }

    public ArrayList<SimpleMedalWallEntity> getProfilePage() {
        return profilePage;
    }

    public void setProfilePage(ArrayList<SimpleMedalWallEntity> profilePage) {
        this.profilePage = profilePage;
    }

    public int getAcquiredTotal() {
        return acquiredTotal;
    }

    public void setAcquiredTotal(int acquiredTotal) {
        this.acquiredTotal = acquiredTotal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(chatArea);
        dest.writeTypedList(profilePage);
        dest.writeInt(acquiredTotal);
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            JSONArray chatAreaJsonArray = new JSONArray();
            // A null list is written as an empty array rather than left out, so readers of the
            // output still find the key.
            if (chatArea != null) {
                for (int i = 0; i < chatArea.size(); i++) {
                    SimpleMedalWallEntity data = chatArea.get(i);
                    chatAreaJsonArray.put(data.toJson());
                }
            }
            json.put("chatArea", chatAreaJsonArray);

            JSONArray profilePageJsonArray = new JSONArray();
            if (profilePage != null) {
                for (int i = 0; i < profilePage.size(); i++) {
                    SimpleMedalWallEntity data = profilePage.get(i);
                    profilePageJsonArray.put(data.toJson());
                }
            }
            json.put("profilePage", profilePageJsonArray);
        } catch (Exception e) {
        }
        // If a toJson call throws, the empty catch drops the error and the string holds only the
        // keys put before the failure. For example, it holds only chatArea if building profilePage
        // failed.
        return json.toString();
    }
}
