/*
 * Builds a medal-wall snapshot from a JSON object: an acquired count, full medal entries, two
 * lists of short medal references for the chat area and profile page, and the wall categories.
 * initSelf turns each JSON array into its entity type, one entity per object element. The getters
 * hand back the stored lists themselves. Parceling carries the count, the medal list and the
 * category list, in the same order on both sides.
 */
package com.pelnoren.chunk.controller.activity.users.medal.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedalWallEntity implements IEntity, Parcelable {
    private int acquiredTotal;
    private ArrayList<MedalWallsEntity> medals;
    private ArrayList<SimpleMedalWallEntity> chatArea;
    private ArrayList<SimpleMedalWallEntity> profilePage;
    /**
     * Unlike the other three lists, categories starts empty rather than null, while medals,
     * chatArea and profilePage stay null until a non-empty array arrives.
     */
    private ArrayList<WallCategoriesEntity> categories = new ArrayList<>();

    /**
     * A null json leaves acquiredTotal at 0 and the three other lists null.
     */
    public MedalWallEntity(JSONObject json){
        initSelf(json);
    }
    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    @Override
    public void initSelf(JSONObject json) {
        if(json != null){
            // optInt gives 0 when the key is missing or not numeric, so an absent count reads as
            // zero.
            acquiredTotal = json.optInt("acquiredTotal");
            JSONArray medalJson = json.optJSONArray("medals");
            // A missing or empty array leaves medals untouched, so it stays null rather than
            // becoming an empty list, and callers of getMedals must handle null.
            if(medalJson != null && medalJson.length() != 0){
                medals = new ArrayList<>();
                for(int i = 0; i<medalJson.length(); i++){
                    // optJSONObject returns null for elements that are not objects, and those are
                    // skipped, so ["x", {...}] yields a one-element list.
                    JSONObject item = medalJson.optJSONObject(i);
                    if(item!=null){
                        medals.add(new MedalWallsEntity(item));
                    }
                }
            }
            JSONArray chatAreaJson = json.optJSONArray("chatArea");
            if(chatAreaJson != null && chatAreaJson.length() !=0){
                chatArea = new ArrayList<>();
                for(int i =0;i<chatAreaJson.length();i++){
                    JSONObject item = chatAreaJson.optJSONObject(i);
                    if(item != null){
                        chatArea.add(new SimpleMedalWallEntity(item));
                    }
                }
            }
            JSONArray profilePageJson = json.optJSONArray("profilePage");
            if(profilePageJson != null && profilePageJson.length() !=0){
                profilePage = new ArrayList<>();
                for(int i =0;i<profilePageJson.length();i++){
                    JSONObject item = profilePageJson.optJSONObject(i);
                    if(item != null){
                        profilePage.add(new SimpleMedalWallEntity(item));
                    }
                }
            }
            JSONArray categoriesJson = json.optJSONArray("categories");
            if(categoriesJson != null && categoriesJson.length() != 0){
                // Clearing first makes a repeated initSelf replace the categories instead of
                // appending to them, while an absent or empty array keeps the current list.
                categories.clear();
                for (int i = 0;i<categoriesJson.length();i++){
                    JSONObject item = categoriesJson.optJSONObject(i);
                    if(item != null){
                        categories.add(new WallCategoriesEntity(item));
                    }
                }
            }
        }
    }

    /**
     * Reads in the order writeToParcel writes: int count, medal list, category list; changing one
     * side alone misaligns every later value.
     */
    protected MedalWallEntity(Parcel in) {
        acquiredTotal = in.readInt();
        medals = in.createTypedArrayList(MedalWallsEntity.CREATOR);
        categories = in.createTypedArrayList(WallCategoriesEntity.CREATOR);
    }

    public static final Creator<MedalWallEntity> CREATOR = new Creator<MedalWallEntity>() {
        @Override
        public MedalWallEntity createFromParcel(Parcel in) {
            return new MedalWallEntity(in);
        }

        @Override
        public MedalWallEntity[] newArray(int size) {
            return new MedalWallEntity[size];
        }
    };

    public int getAcquiredTotal() {
        return acquiredTotal;
    }

    public ArrayList<MedalWallsEntity> getMedals() {
        return medals;
    }

    public ArrayList<SimpleMedalWallEntity> getChatArea() {
        return chatArea;
    }

    public ArrayList<SimpleMedalWallEntity> getProfilePage() {
        return profilePage;
    }

    public void setChatArea(ArrayList<SimpleMedalWallEntity> chatArea) {
        this.chatArea = chatArea;
    }

    public void setProfilePage(ArrayList<SimpleMedalWallEntity> profilePage) {
        this.profilePage = profilePage;
    }

    public ArrayList<WallCategoriesEntity> getCategories() {
        return categories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(acquiredTotal);
        parcel.writeTypedList(medals);
        parcel.writeTypedList(categories);
    }
}
