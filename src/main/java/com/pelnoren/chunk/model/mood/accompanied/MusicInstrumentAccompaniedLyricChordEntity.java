/*
 * Places one chord on a lyric row, together with the row index, a start-of-row flag and a
 * fractional offset. In a JSON draft the chord is stored only by its original name and is resolved
 * against a supplied chord list. A Parcel keeps only the chord and the row index.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 歌词行和弦
 * </pre>
 */
public class MusicInstrumentAccompaniedLyricChordEntity implements Parcelable {
    public static final Creator<MusicInstrumentAccompaniedLyricChordEntity> CREATOR = new Creator<MusicInstrumentAccompaniedLyricChordEntity>() {
        @Override
        public MusicInstrumentAccompaniedLyricChordEntity createFromParcel(Parcel in) {
            return new MusicInstrumentAccompaniedLyricChordEntity(in);
        }

        @Override
        public MusicInstrumentAccompaniedLyricChordEntity[] newArray(int size) {
            return new MusicInstrumentAccompaniedLyricChordEntity[size];
        }
    };

    public final ChordEntity mChord;
    public final int rowIndex;
    /**
     * 是否在行开始位置显示
     */
    public final boolean isAlignStart;
    /**
     * 相对于字宽度的偏移进度
     */
    public final float offsetPercent;

    /**
     * Shorthand for a chord that is not aligned to the row start, with offset 0.
     */
    MusicInstrumentAccompaniedLyricChordEntity(ChordEntity chord, int rowIndex) {
        this(chord, rowIndex, false, 0f);
    }

    MusicInstrumentAccompaniedLyricChordEntity(ChordEntity chord, int rowIndex, boolean isAlignStart, float offsetPercent) {
        mChord = chord;
        this.rowIndex = rowIndex;
        this.isAlignStart = isAlignStart;
        this.offsetPercent = offsetPercent;
    }

    /**
     * Copies every field except the row index; the new entity shares the same ChordEntity
     * reference.
     */
    MusicInstrumentAccompaniedLyricChordEntity buildNewRowIndexChord(int newRowIndex) {
        return new MusicInstrumentAccompaniedLyricChordEntity(mChord, newRowIndex, isAlignStart, offsetPercent);
    }

    /**
     * The draft stores only the chord name, and the chord is found in chords by original name. If
     * nothing matches, mChord is null and toDraftJsonObject then writes no chord name.
     */
    MusicInstrumentAccompaniedLyricChordEntity(JSONObject object, List<ChordEntity> chords, boolean isDraft) {
        //mChord的序列化已经在mChords中包含。这里根据名称name查找
        String name = object.optString("mChord");
        ChordEntity chordEntity = null;
        // Takes the first non-null chord whose original name equals the stored name, so when names
        // are duplicated the earlier list entry wins.
        for (ChordEntity chord : chords) {
            if (chord != null && chord.getOriginalName().equals(name)) {
                chordEntity = chord;
                break;
            }
        }
        mChord = chordEntity;
        rowIndex = object.optInt("rowIndex");
        isAlignStart = object.optBoolean("isAlignStart");
        // optDouble returns NaN when the key is missing, so offsetPercent becomes NaN rather than
        // 0.
        offsetPercent = (float) object.optDouble("offsetPercent");
    }

    public JSONObject toDraftJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("mChord", mChord != null ? mChord.getOriginalName() : null);
            object.put("rowIndex", rowIndex);
            object.put("isAlignStart", isAlignStart);
            // A NaN offsetPercent makes this put throw; the catch then returns an object holding
            // only the three earlier keys.
            object.put("offsetPercent", offsetPercent);
        } catch (JSONException e) {
            //ignored
        }
        return object;
    }

    @Deprecated
    protected MusicInstrumentAccompaniedLyricChordEntity(Parcel in) {
        // The Parcel form carries only the chord and the row index, so isAlignStart and
        // offsetPercent come back as false and 0 after a parcel round trip.
        mChord = in.readParcelable(ChordEntity.class.getClassLoader());
        rowIndex = in.readInt();
        isAlignStart = false;
        offsetPercent = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @Deprecated
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the Parcel constructor reads: the chord, then the row index.
        dest.writeParcelable(mChord, flags);
        dest.writeInt(rowIndex);
    }
}
