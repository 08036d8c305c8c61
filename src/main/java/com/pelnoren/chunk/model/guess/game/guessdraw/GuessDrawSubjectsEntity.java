/*
 * Holds one topic choice for draw-and-guess: an id and a localized title, parsed from JSON or
 * restored from a Parcel in the order subjectId, title. Identity rests on the id alone, so the
 * entity works as a key in sets and maps.
 */
package com.pelnoren.chunk.model.guess.game.guessdraw;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONObject;

/**
 * 你画我猜之题目主题实体
 */
public class GuessDrawSubjectsEntity implements IEntity, Parcelable {
    private int subjectId;
    private MultiLanguageString title;

    public GuessDrawSubjectsEntity(JSONObject object) {
        initSelf(object);
    }

    protected GuessDrawSubjectsEntity(Parcel in) {
        subjectId = in.readInt();
        title = in.readParcelable(MultiLanguageString.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(subjectId);
        dest.writeParcelable(title, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GuessDrawSubjectsEntity> CREATOR = new Creator<GuessDrawSubjectsEntity>() {
        @Override
        public GuessDrawSubjectsEntity createFromParcel(Parcel in) {
            return new GuessDrawSubjectsEntity(in);
        }

        @Override
        public GuessDrawSubjectsEntity[] newArray(int size) {
            return new GuessDrawSubjectsEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject object) {
        if (object != null) {
            subjectId = object.optInt("subjectId");
            // title is built even when "title" is absent, being passed null in that case; a
            // missing "subjectId" reads as 0, which assertSelfNonNull rejects.
            title = new MultiLanguageString(object.optJSONObject("title"));
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return subjectId != 0;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public MultiLanguageString getTitle() {
        return title;
    }

    /**
     * Compares only subjectId and the exact class: two entities with id 7 and different titles are
     * equal, and hashCode returns the id itself so equal entities hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GuessDrawSubjectsEntity that = (GuessDrawSubjectsEntity) o;

        return subjectId == that.subjectId;

    }

    @Override
    public int hashCode() {
        return subjectId;
    }

}
