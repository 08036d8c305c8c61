/*
 * Represents one lyric row as a list of words plus a builder holding their concatenated text.
 * appendWord keeps the two in step as words are added. When words are changed through the live
 * list from getWords, rebuildContent must be called to refresh the text. The row round-trips
 * through JSON drafts and Parcels, each of which stores the text and the words.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicInstrumentAccompaniedLyricRowEntity implements Parcelable {
    public static final Creator<MusicInstrumentAccompaniedLyricRowEntity> CREATOR = new Creator<MusicInstrumentAccompaniedLyricRowEntity>() {
        @Override
        public MusicInstrumentAccompaniedLyricRowEntity createFromParcel(Parcel in) {
            return new MusicInstrumentAccompaniedLyricRowEntity(in);
        }

        @Override
        public MusicInstrumentAccompaniedLyricRowEntity[] newArray(int size) {
            return new MusicInstrumentAccompaniedLyricRowEntity[size];
        }
    };

    private final StringBuilder mContentBuilder;
    private final List<MusicInstrumentAccompaniedLyricWordEntity> mWords;

    /**
     * Stores the given list and builder themselves, so later changes the caller makes to them show
     * up in this row.
     */
    MusicInstrumentAccompaniedLyricRowEntity(List<MusicInstrumentAccompaniedLyricWordEntity> words, StringBuilder content) {
        mWords = words;
        mContentBuilder = content;
    }

    MusicInstrumentAccompaniedLyricRowEntity() {
        mContentBuilder = new StringBuilder();
        mWords = new ArrayList<>();
    }

    MusicInstrumentAccompaniedLyricRowEntity(JSONObject object, List<ChordEntity> chords, boolean isDraft) {
        // The stored text is taken as is and is not recomputed from the words, so it can differ
        // from them until rebuildContent runs.
        mContentBuilder = new StringBuilder(object.optString("mContentBuilder"));
        mWords = new ArrayList<>();
        JSONArray words = object.optJSONArray("mWords");
        if (words != null) {
            for (int i = 0; i < words.length(); i++) {
                mWords.add(new MusicInstrumentAccompaniedLyricWordEntity(words.optJSONObject(i), chords, isDraft));
            }
        }
    }

    public JSONObject toDraftJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("mContentBuilder", mContentBuilder.toString());
            // An empty word list leaves out mWords, which the JSON constructor reads back as no
            // words.
            if (mWords != null && mWords.size() > 0) {
                JSONArray words = new JSONArray();
                for (int i = 0; i < mWords.size(); i++) {
                    MusicInstrumentAccompaniedLyricWordEntity entity = mWords.get(i);
                    if (entity != null) words.put(entity.toDraftJsonObject());
                }
                object.put("mWords", words);
            }
        } catch (JSONException e) {
            //ignored
        }
        return object;
    }

    protected MusicInstrumentAccompaniedLyricRowEntity(Parcel in) {
        String content = in.readString();
        // A null string from the Parcel becomes an empty builder.
        mContentBuilder = new StringBuilder(content != null ? content : "");
        mWords = in.createTypedArrayList(MusicInstrumentAccompaniedLyricWordEntity.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Appends to both the list and the text in one step, keeping getContent equal to the words'
     * concatenation.
     */
    void appendWord(MusicInstrumentAccompaniedLyricWordEntity word) {
        mWords.add(word);
        mContentBuilder.append(word.getContent());
    }

    public String getContent() {
        return mContentBuilder.toString();
    }

    public List<MusicInstrumentAccompaniedLyricWordEntity> getWords() {
        return mWords;
    }

    public void rebuildContent() {
        // Clears the builder in place rather than replacing it, since the field is final and may
        // be the same builder that was passed to the constructor.
        mContentBuilder.delete(0, mContentBuilder.length());
        for (MusicInstrumentAccompaniedLyricWordEntity word : mWords) {
            mContentBuilder.append(word.getContent());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: the Parcel constructor reads the string first, then the typed word list.
        dest.writeString(mContentBuilder.toString());
        dest.writeTypedList(mWords);
    }
}
