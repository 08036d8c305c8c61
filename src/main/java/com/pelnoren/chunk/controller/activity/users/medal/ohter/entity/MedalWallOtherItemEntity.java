/*
 * Represents one category of medals: a category name plus a list of medal entries, parsed from
 * JSON and also carried through a Parcel. MedalWallOtherEntity builds one for each element of its
 * medals array, and the package-private JSON constructor limits creation to this package.
 */
package com.pelnoren.chunk.controller.activity.users.medal.ohter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedalWallOtherItemEntity implements IEntity, Parcelable {
    private String category;
    private ArrayList<MedalWallsEntity> list;

    MedalWallOtherItemEntity(JSONObject jsonObject){
        this.initSelf(jsonObject);
    }
    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null){
            category = jsonObject.optString("category");

            JSONArray listJsonArray = jsonObject.optJSONArray("list");
            // list stays null when the array is missing or empty, so assertSelfNonNull is false
            // for a category with no medals.
            if (listJsonArray != null && listJsonArray.length() != 0){
                list = new ArrayList<>();
                for (int i = 0; i < listJsonArray.length(); i++) {
                    // Non-object entries are passed as null to MedalWallsEntity rather than
                    // skipped.
                    list.add(new MedalWallsEntity(listJsonArray.optJSONObject(i)));
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return list != null;
    }

    public String getCategory() {
        return category;
    }

    public ArrayList<MedalWallsEntity> getList() {
        return list;
    }

    /**
     * Reads in the order writeToParcel writes: category, then list.
     */
    protected MedalWallOtherItemEntity(Parcel in) {
        this.category = in.readString();
        this.list = in.createTypedArrayList(MedalWallsEntity.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        dest.writeTypedList(list);
    }

    public static final Creator<MedalWallOtherItemEntity> CREATOR = new Creator<MedalWallOtherItemEntity>() {
        @Override
        public MedalWallOtherItemEntity createFromParcel(Parcel in) {
            return new MedalWallOtherItemEntity(in);
        }

        @Override
        public MedalWallOtherItemEntity[] newArray(int size) {
            return new MedalWallOtherItemEntity[size];
        }
    };
}
