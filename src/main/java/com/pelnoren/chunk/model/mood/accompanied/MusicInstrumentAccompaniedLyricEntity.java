/*
 * Holds a whole lyric: the distinct chords it uses, its rows of words, and a flat list of the
 * word-attached chord placements in row-then-word order. From a JSON draft, chord names are
 * resolved through the parser, and each row resolves its word chords against that list. From a
 * Parcel, only the rows travel and the chord list is rebuilt from the words. mLyricChords is
 * derived on both paths and is never serialized itself.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicInstrumentAccompaniedLyricEntity implements Parcelable {
    public static final Creator<MusicInstrumentAccompaniedLyricEntity> CREATOR = new Creator<MusicInstrumentAccompaniedLyricEntity>() {
        @Override
        public MusicInstrumentAccompaniedLyricEntity createFromParcel(Parcel in) {
            return new MusicInstrumentAccompaniedLyricEntity(in);
        }

        @Override
        public MusicInstrumentAccompaniedLyricEntity[] newArray(int size) {
            return new MusicInstrumentAccompaniedLyricEntity[size];
        }
    };
    public final List<ChordEntity> mChords;
    public final List<MusicInstrumentAccompaniedLyricChordEntity> mLyricChords;
    public final List<MusicInstrumentAccompaniedLyricRowEntity> mRows;

    MusicInstrumentAccompaniedLyricEntity(List<ChordEntity> chords, List<MusicInstrumentAccompaniedLyricChordEntity> lyricChords, List<MusicInstrumentAccompaniedLyricRowEntity> rows) {
        mChords = chords;
        mLyricChords = lyricChords;
        mRows = rows;
    }

    public MusicInstrumentAccompaniedLyricEntity(JSONObject object, Resources resources, MusicInstrumentAccompaniedLyricParser parser, boolean isDraft) {
        mChords = new ArrayList<>();
        mLyricChords = new ArrayList<>();
        mRows = new ArrayList<>();
        JSONArray chords = object.optJSONArray("mChords");
        if (chords != null) {
            for (int i = 0; i < chords.length(); i++) {
                // Names the parser cannot resolve are dropped, so mChords may be shorter than the
                // stored array and later positions shift.
                String name = chords.optString(i);
                ChordEntity entity = parser.findChord(name);
                if (entity != null) mChords.add(entity);
            }
            // Colors are configured only when the draft has a chords array, and only for the
            // chords that resolved.
            parser.configColors(resources, mChords);
        }
        JSONArray rows = object.optJSONArray("mRows");
        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
                // Rows are built after mChords is complete, because each word looks up its chord
                // by name in that list.
                mRows.add(new MusicInstrumentAccompaniedLyricRowEntity(rows.optJSONObject(i), mChords, isDraft));
            }
        }
        //查找筛选歌词连接一块的所有和弦
        if (mRows.size() > 0) {
            for (MusicInstrumentAccompaniedLyricRowEntity row : mRows) {
                if (row != null) {
                    List<MusicInstrumentAccompaniedLyricWordEntity> wordEntities = row.getWords();
                    if (wordEntities != null && wordEntities.size() > 0) {
                        for (MusicInstrumentAccompaniedLyricWordEntity wordEntity : wordEntities) {
                            if (wordEntity != null) {
                                MusicInstrumentAccompaniedLyricChordEntity wordEntityChord = wordEntity.getChord();
                                if (wordEntityChord != null) mLyricChords.add(wordEntityChord);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores chords as original names and rows as nested drafts. An empty or null list leaves its
     * key out, which the JSON constructor reads back as no chords or no rows.
     */
    public JSONObject toDraftJsonObject() {
        JSONObject object = new JSONObject();
        try {
            if (mChords != null && mChords.size() > 0) {
                JSONArray chords = new JSONArray();
                for (int i = 0; i < mChords.size(); i++) {
                    ChordEntity entity = mChords.get(i);
                    if (entity != null) chords.put(entity.getOriginalName());
                }
                object.put("mChords", chords);
            }
            if (mRows != null && mRows.size() > 0) {
                JSONArray rows = new JSONArray();
                for (int i = 0; i < mRows.size(); i++) {
                    MusicInstrumentAccompaniedLyricRowEntity entity = mRows.get(i);
                    if (entity != null) rows.put(entity.toDraftJsonObject());
                }
                object.put("mRows", rows);
            }
        } catch (JSONException e) {
            //ignored
        }
        return object;
    }

    protected MusicInstrumentAccompaniedLyricEntity(Parcel in) {
        // createTypedArrayList returns null when a null list was written; getRowCount treats that
        // case as 0.
        mRows = in.createTypedArrayList(MusicInstrumentAccompaniedLyricRowEntity.CREATOR);
        mChords = new ArrayList<>();
        mLyricChords = new ArrayList<>();
        if (mRows != null && mRows.size() > 0) {
            // Rebuilds the chord list from the word chords, keeping the first occurrence of each
            // original name in row-then-word order. Chords that no word uses are not restored on
            // this path, and configColors is not called here.
            Map<String, ChordEntity> existence = new HashMap<>();
            for (MusicInstrumentAccompaniedLyricRowEntity rowEntity : mRows) {
                if (rowEntity != null) {
                    List<MusicInstrumentAccompaniedLyricWordEntity> wordEntities = rowEntity.getWords();
                    if (wordEntities != null && wordEntities.size() > 0) {
                        for (MusicInstrumentAccompaniedLyricWordEntity wordEntity : wordEntities) {
                            if (wordEntity != null) {
                                MusicInstrumentAccompaniedLyricChordEntity chordEntity = wordEntity.getChord();
                                if (chordEntity != null) {
                                    // Each placement is added to mLyricChords, repeats of the same
                                    // chord included; only mChords is deduplicated.
                                    mLyricChords.add(chordEntity);
                                    if (existence.get(chordEntity.mChord.getOriginalName()) == null) {
                                        existence.put(chordEntity.mChord.getOriginalName(), chordEntity.mChord);
                                        mChords.add(chordEntity.mChord);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getRowCount() {
        if (mRows == null) return 0;
        return mRows.size();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the rows are written; the Parcel constructor derives both chord lists from them.
        dest.writeTypedList(mRows);
    }
}
