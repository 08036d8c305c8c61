/*
 * Holds one named group of styles for the style-selection list. It is parsed from a JSON object
 * with a name and a styles array, or rebuilt from a Parcel that writeToParcel wrote in the same
 * order.
 */
package com.pelnoren.chunk.controller.activity.groom.home.style.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldenMelodyStyleSelectItemEntity implements Parcelable, IEntity {

    private String name;
    private ArrayList<GoldenMelodyHomeStyleEntity> styles;


    public GoldenMelodyStyleSelectItemEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    protected GoldenMelodyStyleSelectItemEntity(Parcel in) {
        name = in.readString();
        // Each style is restored through GoldenMelodyHomeStyleEntity.CREATOR, so its type value
        // comes back as well.
        styles = in.createTypedArrayList(GoldenMelodyHomeStyleEntity.CREATOR);
    }

    public static final Creator<GoldenMelodyStyleSelectItemEntity> CREATOR = new Creator<GoldenMelodyStyleSelectItemEntity>() {
        @Override
        public GoldenMelodyStyleSelectItemEntity createFromParcel(Parcel in) {
            return new GoldenMelodyStyleSelectItemEntity(in);
        }

        @Override
        public GoldenMelodyStyleSelectItemEntity[] newArray(int size) {
            return new GoldenMelodyStyleSelectItemEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(styles);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        name = jsonObject.optString("name");
        JSONArray stylesJson = jsonObject.optJSONArray("styles");
        // styles stays null when the key is missing or not an array; an empty array gives an empty
        // list.
        if (stylesJson != null) {
            styles = new ArrayList<>();
            for (int i = 0; i < stylesJson.length(); i++) {
                JSONObject styleJson = stylesJson.optJSONObject(i);
                // Non-object elements are skipped and each parsed style is added as is; its type
                // stays 0 because the JSON constructor does not set it.
                if (styleJson != null) {
                    GoldenMelodyHomeStyleEntity style = new GoldenMelodyHomeStyleEntity(styleJson);
                    styles.add(style);
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // False only when initSelf got a null object or the Parcel held a null name.
        return name != null;
    }

    public String getName() {
        return name;
    }

    public ArrayList<GoldenMelodyHomeStyleEntity> getStyles() {
        return styles;
    }

}
