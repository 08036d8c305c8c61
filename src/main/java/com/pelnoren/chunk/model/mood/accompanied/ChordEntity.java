/*
 * Describes a playable chord: a fixed original name, an optional row of names, display resources
 * set within the package, and a file name, all carried through a Parcel. getName picks a name from
 * the row by a transpose step wrapped into the row's range. The HIT instance has no row and always
 * reports "hit". CHORD is the full chord name table that the fingering file check counts against.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import android.os.Parcel;
import android.os.Parcelable;

public class ChordEntity implements Parcelable {

    /**
     * Shared chord with no name row; its getName ignores transpose and returns "hit", the same
     * text as HIT_CHORD_NAME.
     */
    public static final ChordEntity HIT = new ChordEntity("hit", null) {
        @Override
        public String getName(int transpose) {
            return getOriginalName();
        }
    };

    /**
     * Twelve rows, one per root, each with ten chord qualities, 120 names in all;
     * MusicFingeringEntity adds up these lengths to get the expected number of chord audio files.
     */
    public static final String[][] CHORD = {
            {"C", "Cmaj7", "Cm", "Cm7", "Cm6", "Cm7-5", "Cadd9", "Csus4", "C7", "Caug",},
            {"#C", "#Cmaj7", "#Cm", "#Cm7", "#Cm6", "#Cm7-5", "#Cadd9", "#Csus4", "#C7", "#Caug",},
            {"D", "Dmaj7", "Dm", "Dm7", "Dm6", "Dm7-5", "Dadd9", "Dsus4", "D7", "Daug",},
            {"#D", "#Dmaj7", "#Dm", "#Dm7", "#Dm6", "#Dm7-5", "#Dadd9", "#Dsus4", "#D7", "#Daug",},
            {"E", "Emaj7", "Em", "Em7", "Em6", "Em7-5", "Eadd9", "Esus4", "E7", "Eaug",},
            {"F", "Fmaj7", "Fm", "Fm7", "Fm6", "Fm7-5", "Fadd9", "Fsus4", "F7", "Faug",},
            {"#F", "#Fmaj7", "#Fm", "#Fm7", "#Fm6", "#Fm7-5", "#Fadd9", "#Fsus4", "#F7", "#Faug",},
            {"G", "Gmaj7", "Gm", "Gm7", "Gm6", "Gm7-5", "Gadd9", "Gsus4", "G7", "Gaug",},
            {"#G", "#Gmaj7", "#Gm", "#Gm7", "#Gm6", "#Gm7-5", "#Gadd9", "#Gsus4", "#G7", "#Gaug",},
            {"A", "Amaj7", "Am", "Am7", "Am6", "Am7-5", "Aadd9", "Asus4", "A7", "Aaug",},
            {"#A", "#Amaj7", "#Am", "#Am7", "#Am6", "#Am7-5", "#Aadd9", "#Asus4", "#A7", "#Aaug",},
            {"B", "Bmaj7", "Bm", "Bm7", "Bm6", "Bm7-5", "Badd9", "Bsus4", "B7", "Baug",}
    };

    public static final String HIT_CHORD_NAME = "hit";
    /**
     * Audio file of the hit chord, which the fingering check looks for inside a version folder.
     */
    public static final String HIT_CHORD_FILE_NAME = HIT_CHORD_NAME + ".m4a";

    ChordEntity(String originalName, String[] names) {
        this.originalName = originalName;
        this.names = names;
    }

    private final String originalName;
    private final String[] names;
    private int color;
    private int touchShadowDrawableRes;
    private int atmosphereDrawableRes;
    public String fileName;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected ChordEntity(Parcel in) {
        originalName = in.readString();
        names = in.createStringArray();
        color = in.readInt();
        touchShadowDrawableRes = in.readInt();
        atmosphereDrawableRes = in.readInt();
        fileName = in.readString();
    }

    public static final Creator<ChordEntity> CREATOR = new Creator<ChordEntity>() {
        @Override
        public ChordEntity createFromParcel(Parcel in) {
            return new ChordEntity(in);
        }

        @Override
        public ChordEntity[] newArray(int size) {
            return new ChordEntity[size];
        }
    };

    public String getOriginalName() {
        return originalName;
    }

    /**
     * Wraps transpose into 0..names.length-1 for both signs: with 12 names, 14 becomes 2, and -1
     * becomes 11 through floorMod. Without a name row the original name is returned.
     */
    public String getName(int transpose) {
        if (names == null) {
            return getOriginalName();
        }
        if (transpose < 0) {
            transpose = floorMod(transpose, names.length);
        } else if (transpose >= names.length) {
            transpose = transpose % names.length;
        }
        return names[transpose];
    }

    public String[] getNames() {
        return names;
    }

    /**
     * Division rounded toward negative infinity. Java's / truncates toward zero, so when the signs
     * differ and there is a remainder the quotient is lowered by one: floorDiv(-7, 3) gives -3
     * rather than -2.
     */
    static int floorDiv(int x, int y) {
        int r = x / y;
        if ((x ^ y) < 0 && (r * y != x)) {
            r--;
        }
        return r;
    }

    /**
     * Remainder that takes the divisor's sign, e.g. floorMod(-7, 3) = -7 - (-3 * 3) = 2.
     */
    static int floorMod(int x, int y) {
        return x - floorDiv(x, y) * y;
    }

    /**
     * Same wrapping as getName, but returns the index; it reads names.length, so it needs a chord
     * that has a name row.
     */
    public int getNameIndex(int transpose) {
        if (transpose < 0) {
            transpose = floorMod(transpose, names.length);
        } else if (transpose >= names.length) {
            transpose = transpose % names.length;
        }
        return transpose;
    }

    public int getColor() {
        return color;
    }

    void setColor(int color) {
        this.color = color;
    }

    public int getTouchShadowDrawableRes() {
        return touchShadowDrawableRes;
    }

    void setTouchShadowDrawableRes(int touchShadowDrawableRes) {
        this.touchShadowDrawableRes = touchShadowDrawableRes;
    }

    public int getAtmosphereDrawableRes() {
        return atmosphereDrawableRes;
    }

    void setAtmosphereDrawableRes(int atmosphereDrawableRes) {
        this.atmosphereDrawableRes = atmosphereDrawableRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalName);
        dest.writeStringArray(names);
        dest.writeInt(color);
        dest.writeInt(touchShadowDrawableRes);
        dest.writeInt(atmosphereDrawableRes);
        dest.writeString(fileName);
    }
}
