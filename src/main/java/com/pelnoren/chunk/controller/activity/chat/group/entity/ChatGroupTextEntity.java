/*
 * Pairs a numeric id with a MultiLanguageString text, both read from the JSON keys id and text. In
 * a Parcel they travel as an int followed by the parcelled text.
 */
package com.pelnoren.chunk.controller.activity.chat.group.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONObject;

public class ChatGroupTextEntity implements IEntity, Parcelable {

    public static final Creator<ChatGroupTextEntity> CREATOR = new Creator<ChatGroupTextEntity>() {
        @Override
        public ChatGroupTextEntity createFromParcel(Parcel source) {
            return new ChatGroupTextEntity(source);
        }

        @Override
        public ChatGroupTextEntity[] newArray(int size) {
            return new ChatGroupTextEntity[size];
        }
    };

    private int id;
    private MultiLanguageString text;

    public ChatGroupTextEntity(JSONObject json) {
        initSelf(json);
    }

    protected ChatGroupTextEntity(Parcel in) {
        // The order matches writeToParcel: the id first, then the text.
        this.id = in.readInt();
        this.text = in.readParcelable(MultiLanguageString.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeParcelable(this.text, flags);
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            // optInt gives 0 when id is missing or cannot be read as a number.
            this.id = json.optInt("id");
            JSONObject textObject = json.optJSONObject("text");
            // Without a text object the text stays null, so callers of getText must handle null.
            if (textObject != null) {
                text = new MultiLanguageString(textObject);
            }
        }
    }

    public int getId() {
        return id;
    }

    public MultiLanguageString getText() {
        return text;
    }

    @Override
    public boolean assertSelfNonNull() {
        // Always true, even when the text is null.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
