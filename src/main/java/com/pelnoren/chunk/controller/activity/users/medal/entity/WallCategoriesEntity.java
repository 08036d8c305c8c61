/*
 * Describes one medal-wall category: a display name, a category key, a new-content flag read from
 * JSON and a selection flag kept only in memory and in parcels. Both flags are ints where 1 means
 * true. hasActivity checks whether the category key is "activity".
 */
package com.pelnoren.chunk.controller.activity.users.medal.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class WallCategoriesEntity implements Parcelable, IEntity {
    /** "name" //勋章墙名字*/
    private String name;
    /** "category" //勋章分类，activity为活动勋章*/
    private String category;

    private int hasNew;

    private int select;

    public WallCategoriesEntity(JSONObject json){
        initSelf(json);
    }

    /**
     * Must read in writeToParcel's order: name, category, hasNew, select.
     */
    protected WallCategoriesEntity(Parcel in) {
        name = in.readString();
        category = in.readString();
        hasNew = in.readInt();
        select = in.readInt();
    }

    public static final Creator<WallCategoriesEntity> CREATOR = new Creator<WallCategoriesEntity>() {
        @Override
        public WallCategoriesEntity createFromParcel(Parcel in) {
            return new WallCategoriesEntity(in);
        }

        @Override
        public WallCategoriesEntity[] newArray(int size) {
            return new WallCategoriesEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(category);
        dest.writeInt(hasNew);
        dest.writeInt(select);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void initSelf(JSONObject json) {
        if(json != null){
            name = json.optString("name");
            category = json.optString("category");
            // select is not in the JSON, so a freshly parsed category starts unselected.
            hasNew = json.optInt("hasNew");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return name != null;
    }

    public String getName() {
        return name;
    }

    public String getCategory(){
        return category;
    }

    public boolean hasNew(){
        return hasNew ==1;
    }

    /**
     * Only clears the flag; nothing here sets it back to 1.
     */
    public void setHasNew(){
        hasNew = 0;
    }

    public boolean select(){
        return select ==1;
    }

    public void setSelect(boolean select){
        this.select = select ? 1 : 0;
    }

    public boolean hasActivity(){
        // TextUtils.equals accepts null, so a category that was never parsed yields false instead
        // of throwing.
        return TextUtils.equals("activity", category);
    }

}
