/*
 * Holds three lists of chat group texts (welcome, hello and clap), each built from the JSON array
 * under the same key, with every element turned into a ChatGroupTextEntity. The JSON object's
 * string form is kept so that toJson can return it unchanged. Parcelling carries only the three
 * lists, in the fixed order welcome, hello, clap, and the Parcel constructor reads them back in
 * that order. The saved JSON string is not parcelled, so a copy rebuilt from a Parcel returns null
 * from toJson.
 */
package com.pelnoren.chunk.controller.activity.chat.group.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatGroupConfigEntity implements Parcelable, IEntity {

    public static final Creator<ChatGroupConfigEntity> CREATOR = new Creator<ChatGroupConfigEntity>() {
        @Override
        public ChatGroupConfigEntity createFromParcel(Parcel source) {
            return new ChatGroupConfigEntity(source);
        }

        @Override
        public ChatGroupConfigEntity[] newArray(int size) {
            return new ChatGroupConfigEntity[size];
        }
    };

    public ArrayList<ChatGroupTextEntity> welcome;

    public ArrayList<ChatGroupTextEntity> hello;

    public ArrayList<ChatGroupTextEntity> clap;

    /**
     * Set only by initSelf. It stays null when the entity came from a Parcel or was given a null
     * JSON object.
     */
    private String originalJSON;

    public ChatGroupConfigEntity(JSONObject json) {
        initSelf(json);
    }

    protected ChatGroupConfigEntity(Parcel in) {
        // Must read in the same order writeToParcel writes. A list that was written as null comes
        // back as null.
        this.welcome = in.createTypedArrayList(ChatGroupTextEntity.CREATOR);
        this.hello = in.createTypedArrayList(ChatGroupTextEntity.CREATOR);
        this.clap = in.createTypedArrayList(ChatGroupTextEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.welcome);
        dest.writeTypedList(this.hello);
        dest.writeTypedList(this.clap);
    }

    @Override
    public void initSelf(JSONObject json) {
        // A null object leaves every list null and keeps no JSON string.
        if (json != null) {
            originalJSON = json.toString();
            JSONArray welcomeArray = json.optJSONArray("welcome");
            // A missing key or a non-array value leaves the list null rather than empty. An empty
            // array gives an empty list.
            if (welcomeArray != null) {
                welcome = new ArrayList<ChatGroupTextEntity>();
                for (int i = 0; i < welcomeArray.length(); i++) {
                    // optJSONObject returns null for an element that is not an object, and that
                    // null becomes a text entity with id 0 and no text.
                    welcome.add(new ChatGroupTextEntity(welcomeArray.optJSONObject(i)));
                }
            }
            JSONArray helloArray = json.optJSONArray("hello");
            if (helloArray != null) {
                hello = new ArrayList<ChatGroupTextEntity>();
                for (int i = 0; i < helloArray.length(); i++) {
                    hello.add(new ChatGroupTextEntity(helloArray.optJSONObject(i)));
                }
            }
            JSONArray clapArray = json.optJSONArray("clap");
            if (clapArray != null) {
                clap = new ArrayList<ChatGroupTextEntity>();
                for (int i = 0; i < clapArray.length(); i++) {
                    clap.add(new ChatGroupTextEntity(clapArray.optJSONObject(i)));
                }
            }
        }
    }

    public String toJson() {
        return originalJSON;
    }

    @Override
    public Integer parseInt(Object o) {
        // Delegates unchanged to the interface's default implementation.
        return IEntity.super.parseInt(o);
    }

    @Override
    public boolean assertSelfNonNull() {
        // No field is checked, so this passes even when all three lists are null.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
