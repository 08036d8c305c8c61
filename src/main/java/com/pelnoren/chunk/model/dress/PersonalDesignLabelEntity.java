/*
 * Represents one selectable label, with an alias, a name, a selected flag and a weight, read from
 * JSON or from a Parcel. initSelf resets every field when it gets null, so a reused instance keeps
 * no stale values, and assertSelfNonNull then reports it as invalid. The equals method here
 * compares all four fields by value.
 */
package com.pelnoren.chunk.model.dress;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class PersonalDesignLabelEntity implements IEntity, Parcelable {

    private String alias;
    private String name;
    private int selected;
    private int weight;


    public PersonalDesignLabelEntity(JSONObject data) {
        initSelf(data);
    }

    /**
     * Reads alias, name, selected and weight in the same order that writeToParcel writes them.
     */
    protected PersonalDesignLabelEntity(Parcel in) {
        alias = in.readString();
        name = in.readString();
        selected = in.readInt();
        weight = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(alias);
        dest.writeString(name);
        dest.writeInt(selected);
        dest.writeInt(weight);
    }


    public static final Creator<PersonalDesignLabelEntity> CREATOR = new Creator<PersonalDesignLabelEntity>() {
        @Override
        public PersonalDesignLabelEntity createFromParcel(Parcel in) {
            return new PersonalDesignLabelEntity(in);
        }

        @Override
        public PersonalDesignLabelEntity[] newArray(int size) {
            return new PersonalDesignLabelEntity[size];
        }
    };


    @Override
    public void initSelf(JSONObject data) {
        if (null != data) {
            // optString returns an empty string for a missing key, so alias and name are null only
            // after null data, and assertSelfNonNull passes for JSON that lacks them.
            alias = data.optString("alias");
            name = data.optString("name");
            selected = data.optInt("selected");
            weight = data.optInt("weight");
        } else {
            alias = null;
            name = null;
            selected = 0;
            weight = 0;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return null != alias && null != name;
    }

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected == 1;
    }

    /**
     * Stores the raw int; isSelected reports true only for 1, so a value such as 2 reads as not
     * selected.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * This method is picked only when the argument's static type is PersonalDesignLabelEntity;
     * calls made through an Object, such as those from collections, go to Object.equals instead.
     */
    public boolean equals(PersonalDesignLabelEntity value) {
        if (null == value)
            return false;

        if (this == value) {
            return true;
        }

        // Two strings match when both are null or both are equal, so a null alias against "" does
        // not match, and labels that differ only in weight are not equal.
        return (alias == null && value.alias == null || alias != null && alias.equals(value.alias))
                && (name == null && value.name == null || name != null && name.equals(value.name))
                && selected == value.selected
                && weight == value.weight;
    }
}
