/*
 * Holds one text in four variants (cn, tw, hk, en) and moves it between forms. It can be built
 * from strings, Spannables, a JSON object or a Parcel, and written back out as JSON, an array or a
 * Parcel. getValue picks a variant for a language setting. The fields are final, so an instance
 * does not change after construction, and equals and hashCode compare all four variants.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiLanguageString implements Parcelable {

    public final String cn;
    public final String tw;
    public final String hk;
    public final String en;

    public MultiLanguageString(final String cn, final String tw, final String hk, final String en) {
        this.cn = cn;
        this.tw = tw;
        this.hk = hk;
        this.en = en;
    }

    /**
     * Keeps only the plain text of each Spannable and drops any spans; a null argument gives a
     * null variant.
     */
    public MultiLanguageString(final Spannable cn, final Spannable tw, final Spannable hk,
                               final Spannable en) {
        if (cn != null) {
            this.cn = cn.toString();
        } else {
            this.cn = null;
        }
        if (tw != null) {
            this.tw = tw.toString();
        } else {
            this.tw = null;
        }
        if (hk != null) {
            this.hk = hk.toString();
        } else {
            this.hk = null;
        }
        if (en != null) {
            this.en = en.toString();
        } else {
            this.en = null;
        }
    }

    /**
     * Missing keys become empty strings, and a null object gives four empty strings.
     */
    public MultiLanguageString(final JSONObject jsonObject) {
        if (jsonObject != null) {
            cn = jsonObject.optString("cn", "");
            tw = jsonObject.optString("tw", "");
            hk = jsonObject.optString("hk", "");
            final String temp = jsonObject.optString("en", "");
            // Only en has a fallback: when it is empty it copies cn, so {"cn":"A"} yields cn "A",
            // tw "", hk "", en "A".
            en = temp != null && temp.length() > 0 ? temp : cn;
        } else {
            cn = "";
            tw = "";
            hk = "";
            en = "";
        }
    }

    /**
     * True only when all four variants are non-null and non-empty; a single empty variant, such as
     * tw "", makes it false.
     */
    public boolean hasContent() {
        return !TextUtils.isEmpty(cn) && !TextUtils.isEmpty(tw) && !TextUtils.isEmpty(hk) && !TextUtils.isEmpty(en);
    }

    /**
     * Reads the variants in the same order writeToParcel writes them (cn, tw, hk, en); changing
     * only one of the two orders would swap variants after unparceling.
     */
    protected MultiLanguageString(final Parcel in) {
        cn = in.readString();
        tw = in.readString();
        hk = in.readString();
        en = in.readString();
    }

    public final JSONObject toJsonObject() {
        final JSONObject jsonObject = new JSONObject();
        appendSubElements(jsonObject);
        return jsonObject;
    }

    /**
     * The array order is cn, tw, hk, en, the same as the constructor arguments.
     */
    public final String[] toArray() {
        return new String[]{cn, tw, hk, en};
    }

    /**
     * Subclasses may override this to add keys, and toJsonObject is final and always goes through
     * it. A JSONException from put is ignored, so any put after a failing one is skipped and its
     * key is left out.
     */
    protected void appendSubElements(final JSONObject jsonObject) {
        try {
            jsonObject.put("cn", cn);
            jsonObject.put("tw", tw);
            jsonObject.put("hk", hk);
            jsonObject.put("en", en);
        } catch (JSONException e) {
            // Nothing to do.
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(cn);
        dest.writeString(tw);
        dest.writeString(hk);
        dest.writeString(en);
    }

    /**
     * An explicit language returns its own variant, and DEFAULT defers to defaultValue; for
     * example getValue(DEFAULT, CHINESE_TRADITIONAL) returns tw. Any other constant, in either
     * position, returns null.
     */
    public String getValue(final LangTypeEnum langTypeEnum, final LangTypeEnum defaultValue) {
        switch (langTypeEnum) {
            case EN:
                return en;
            case DEFAULT:
                switch (defaultValue) {
                    case EN:
                        return en;
                    case CHINESE_TRADITIONAL:
                        return tw;
                    case CHINESE_SIMPLIFIED:
                        return cn;
                    case CHINESE_TRADITIONAL_HK:
                        return hk;
                    default:
                        return null;
                }
            case CHINESE_TRADITIONAL:
                return tw;
            case CHINESE_SIMPLIFIED:
                return cn;
            case CHINESE_TRADITIONAL_HK:
                return hk;
            default:
                return null;
        }
    }

    /**
     * Compares all four variants null-tolerantly; hashCode is overridden to match.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MultiLanguageString)) {
            return false;
        }

        MultiLanguageString that = (MultiLanguageString) o;

        if (!TextUtils.equals(cn, that.cn)) {
            return false;
        }
        if (!TextUtils.equals(tw, that.tw)) {
            return false;
        }
        if (!TextUtils.equals(hk, that.hk)) {
            return false;
        }
        return TextUtils.equals(en, that.en);
    }

    @Override
    public int hashCode() {
        // Combines the four hashes with the usual 31 multiplier, counting a null variant as 0, so
        // objects that are equal under equals get the same hash.
        int result = cn != null ? cn.hashCode() : 0;
        result = 31 * result + (tw != null ? tw.hashCode() : 0);
        result = 31 * result + (hk != null ? hk.hashCode() : 0);
        result = 31 * result + (en != null ? en.hashCode() : 0);
        return result;
    }

    /**
     * Android uses this when unparceling; it rebuilds each instance through the Parcel
     * constructor.
     */
    public static final Creator<MultiLanguageString> CREATOR = new Creator<MultiLanguageString>() {
        @Override
        public MultiLanguageString createFromParcel(final Parcel in) {
            return new MultiLanguageString(in);
        }

        @Override
        public MultiLanguageString[] newArray(int size) {
            return new MultiLanguageString[size];
        }
    };
}
