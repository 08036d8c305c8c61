/*
 * Holds one lyric word: its row index, its text, a main chord and an optional list of extra
 * chords. The word is built either from its fields or from a draft JSON object. toDraftJsonObject
 * writes the same keys ("rowIndex", "mWord", "mChord", "mExtraChords") that the JSON constructor
 * reads, so a draft round-trips through JSON. The Parcel path carries only the row index, the word
 * and the main chord, so extra chords come back null after unparcelling.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicInstrumentAccompaniedLyricWordEntity implements Parcelable {

    private final int rowIndex;
    private final String mWord;
    private final MusicInstrumentAccompaniedLyricChordEntity mChord;
    /**
     * This field is not final because appendExtraChord creates it lazily. It stays null until a
     * first extra chord arrives, so callers of getExtraChords must handle null.
     */
    private ArrayList<MusicInstrumentAccompaniedLyricChordEntity> mExtraChords;

    MusicInstrumentAccompaniedLyricWordEntity(int rowIndex, String word, MusicInstrumentAccompaniedLyricChordEntity chord) {
        this.rowIndex = rowIndex;
        this.mWord = word;
        this.mChord = chord;
    }

    MusicInstrumentAccompaniedLyricWordEntity(JSONObject json, List<ChordEntity> chordManifest, boolean isAccompanied) {
        this.rowIndex = json.optInt("rowIndex");
        this.mWord = json.optString("mWord");
        // optJSONObject yields null when the key is missing or is not an object, which leaves the
        // word without a main chord.
        final JSONObject chord = json.optJSONObject("mChord");
        if (chord != null) {
            this.mChord = new MusicInstrumentAccompaniedLyricChordEntity(chord, chordManifest, isAccompanied);
        } else {
            this.mChord = null;
        }
        JSONArray extraChords = json.optJSONArray("mExtraChords");
        // A missing or empty array leaves mExtraChords null rather than an empty list, which
        // matches the lazy creation in appendExtraChord.
        if (null != extraChords && extraChords.length() > 0) {
            mExtraChords = new ArrayList<>();
            for (int i = 0; i < extraChords.length(); i++) {
                JSONObject extraChord = extraChords.optJSONObject(i);
                mExtraChords.add(new MusicInstrumentAccompaniedLyricChordEntity(extraChord, chordManifest, isAccompanied));
            }
        }
    }

    // Extra chords are not parcelled
    @Deprecated
    protected MusicInstrumentAccompaniedLyricWordEntity(Parcel in) {
        // The read order must match writeToParcel: int, then string, then parcelable. Changing one
        // side alone misreads the parcel.
        rowIndex = in.readInt();
        mWord = in.readString();
        mChord = in.readParcelable(MusicInstrumentAccompaniedLyricChordEntity.class.getClassLoader());
        mExtraChords = null;
    }

    public static final Creator<MusicInstrumentAccompaniedLyricWordEntity> CREATOR = new Creator<MusicInstrumentAccompaniedLyricWordEntity>() {
        @Override
        public MusicInstrumentAccompaniedLyricWordEntity createFromParcel(Parcel in) {
            return new MusicInstrumentAccompaniedLyricWordEntity(in);
        }

        @Override
        public MusicInstrumentAccompaniedLyricWordEntity[] newArray(int size) {
            return new MusicInstrumentAccompaniedLyricWordEntity[size];
        }
    };

    public JSONObject toDraftJsonObject() {
        JSONObject json = new JSONObject();
        // Any exception from put or from nested serialization ends filling early, and the object
        // built so far is still returned.
        try {
            json.put("rowIndex", rowIndex);
            json.put("mWord", mWord);
            if (mChord != null) {
                json.put("mChord", mChord.toDraftJsonObject());
            }
            // An empty list writes no key, so reading the draft back gives null again instead of
            // an empty list.
            if (mExtraChords != null && mExtraChords.size() > 0) {
                JSONArray extraChords = new JSONArray();
                for (int i = 0; i < mExtraChords.size(); i++) {
                    MusicInstrumentAccompaniedLyricChordEntity extraChord = mExtraChords.get(i);
                    // Null entries, which appendExtraChord accepts, are dropped here, so the JSON
                    // array can be shorter than the list.
                    if (extraChord == null) {
                        continue;
                    }
                    extraChords.put(extraChord.toDraftJsonObject());
                }
                json.put("mExtraChords", extraChords);
            }
        } catch (Exception ignore) {
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @Deprecated
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rowIndex);
        dest.writeString(mWord);
        dest.writeParcelable(mChord, flags);
    }

    public String getContent() {
        return mWord;
    }

    public MusicInstrumentAccompaniedLyricChordEntity getChord() {
        return mChord;
    }

    /**
     * The list is created on first use. A word that came from a parcel, or from JSON without
     * extras, starts with null here.
     */
    public void appendExtraChord(MusicInstrumentAccompaniedLyricChordEntity chord) {
        if (mExtraChords == null) {
            mExtraChords = new ArrayList<>();
        }
        mExtraChords.add(chord);
    }

    public ArrayList<MusicInstrumentAccompaniedLyricChordEntity> getExtraChords() {
        return mExtraChords;
    }

}
