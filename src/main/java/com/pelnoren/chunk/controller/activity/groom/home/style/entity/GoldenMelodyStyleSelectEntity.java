/*
 * Groups the style-selection data: one quick-match style plus a list of named style groups.
 * initSelf builds the quick-match style as a GoldenMelodyHomeStyleEntity and each group as a
 * GoldenMelodyStyleSelectItemEntity, and each group parses its own styles, so one JSON object
 * fills the whole tree. The Parcel path rebuilds the same tree through each class's CREATOR, in
 * writeToParcel's order.
 */
package com.pelnoren.chunk.controller.activity.groom.home.style.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldenMelodyStyleSelectEntity implements Parcelable, IEntity {

    /**
     * matchQuickStyle : 快速匹配风格
     * grabStyles : 抢唱风格
     */

    private GoldenMelodyHomeStyleEntity matchQuickStyle;
    private ArrayList<GoldenMelodyStyleSelectItemEntity> grabStyles;

    public GoldenMelodyStyleSelectEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    protected GoldenMelodyStyleSelectEntity(Parcel in) {
        matchQuickStyle = in.readParcelable(GoldenMelodyHomeStyleEntity.class.getClassLoader());
        // createTypedArrayList returns null when a null list was written, so a missing grabStyles
        // is still null after the round trip.
        grabStyles = in.createTypedArrayList(GoldenMelodyStyleSelectItemEntity.CREATOR);
    }

    public static final Creator<GoldenMelodyStyleSelectEntity> CREATOR = new Creator<GoldenMelodyStyleSelectEntity>() {
        @Override
        public GoldenMelodyStyleSelectEntity createFromParcel(Parcel in) {
            return new GoldenMelodyStyleSelectEntity(in);
        }

        @Override
        public GoldenMelodyStyleSelectEntity[] newArray(int size) {
            return new GoldenMelodyStyleSelectEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(matchQuickStyle, flags);
        dest.writeTypedList(grabStyles);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JSONObject matchQuickStyleJson = jsonObject.optJSONObject("matchQuickStyle");
        if (matchQuickStyleJson != null) {
            matchQuickStyle = new GoldenMelodyHomeStyleEntity(matchQuickStyleJson);
        }
        JSONArray grabStylesJson = jsonObject.optJSONArray("grabStyles");
        // A missing array leaves grabStyles null, while a present but empty array gives an empty
        // list.
        if (grabStylesJson != null) {
            grabStyles = new ArrayList<>();
            for (int i = 0; i < grabStylesJson.length(); i++) {
                // Elements that are not JSON objects are skipped, because optJSONObject returns
                // null for them.
                JSONObject structureJson = grabStylesJson.optJSONObject(i);
                if (structureJson != null) {
                    GoldenMelodyStyleSelectItemEntity structure = new GoldenMelodyStyleSelectItemEntity(structureJson);
                    // A group is kept only if its name is non-null; a group parsed from a non-null
                    // object gets an empty string at worst, so it passes.
                    if (structure.assertSelfNonNull()) {
                        grabStyles.add(structure);
                    }
                }
            }
        }

    }

    @Override
    public boolean assertSelfNonNull() {
        // True if either part was found, even when grabStyles is an empty list.
        return grabStyles != null || matchQuickStyle != null;
    }


    public GoldenMelodyHomeStyleEntity getMatchQuickStyle() {
        return matchQuickStyle;
    }

    public void setMatchQuickStyle(GoldenMelodyHomeStyleEntity matchQuickStyle) {
        this.matchQuickStyle = matchQuickStyle;
    }

    public ArrayList<GoldenMelodyStyleSelectItemEntity> getGrabStyles() {
        return grabStyles;
    }


}
