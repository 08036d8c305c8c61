/*
 * Holds a song's timed lyric sentences with whole-song timing marks and duet labels, and moves
 * them through JSON and Android Parcels. Instances are made through Builder or the Parcel
 * constructor. With Builder, callers set timing values and add sentences. build() then drops null
 * sentences and derives the intro offset and the post-transition start from sentence start times.
 * Finally the private constructor stores each sentence's copy(type) result. fromJson and
 * buildNewWithPart both go through Builder, so derived values are recomputed each time. After
 * construction, only the duet section array, the update time and the sentence list itself can
 * change.
 */
package com.pelnoren.chunk.app.lyric.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewLyricInfo implements Parcelable {
    // Json字段名称
    private static final String jsonKeyOfType = "t";
    private static final String jsonKeyOfOffset = "o";
    private static final String jsonKeyOfRefrain = "r";
    private static final String jsonKeyOfHalfSong = "h";
    private static final String jsonKeyOfOriginalSingLyricOffsetTime = "o2";
    private static final String jsonKeyOfDuetSection = "d";
    private static final String jsonKeyOfOSentences = "s";

    /**
     * Returned as-is by getSentences, so changes made through that list alter this info.
     */
    private final ArrayList<NewLrcSentence> sentences;
    public final int type;
    private final int offset;//前奏长度
    private final int refrain;//副歌开始
    private final int halfSong;//过渡开始
    private final int halfNext;//过渡结束,下一句开始时间
    /**
     * Filled from the builder's grabRoomGuideOffset and stored in JSON under key o2.
     */
    private final int originalSingLyricOffsetTime;
    private final String duetSection;//合唱段所有名称 {student,dm_student}, {合唱}
    /**
     * Not written to JSON or to the Parcel, so it is null after either round trip until
     * setDuetSections is called.
     */
    private LyricDuetSection[] duetSections; // 合唱段信息
    /**
     * Travels through the Parcel but not through JSON, so fromJson always leaves it at zero.
     */
    private long updateTime;

    private NewLyricInfo(Builder builder) {
        this.type = builder.type;
        this.offset = builder.offset;
        this.refrain = builder.refrain;
        this.halfSong = builder.halfSong;
        this.halfNext = builder.halfNext;
        this.duetSection = builder.duetSection;
        this.sentences = new ArrayList<>(builder.sentences.size());
        // build() has already removed nulls. Each kept sentence is stored as its copy(type)
        // result, taking this info's type.
        for (NewLrcSentence sentence : builder.sentences) {
            if (null != sentence) {
                this.sentences.add(sentence.copy(type));
            }
        }
        originalSingLyricOffsetTime = builder.grabRoomGuideOffset;
    }

    /**
     * Returns null for a null object. It also returns null when any read key (t, o, r, h, o2, s)
     * is missing or unconvertible, or a sentence fails to parse, because every exception is
     * swallowed. Only d is optional and defaults to an empty string.
     */
    public static NewLyricInfo fromJson(JSONObject jsonObject) {
        NewLyricInfo info = null;
        if (null != jsonObject) {
            try {
                Builder builder = new Builder();
                builder.type(jsonObject.getInt(jsonKeyOfType))
                        .offset(jsonObject.getInt(jsonKeyOfOffset))
                        .refrain(jsonObject.getInt(jsonKeyOfRefrain))
                        .halfSong(jsonObject.getInt(jsonKeyOfHalfSong))
                        .duetSection(jsonObject.optString(jsonKeyOfDuetSection, ""))
                        .grabRoomGuideOffset(jsonObject.getInt(jsonKeyOfOriginalSingLyricOffsetTime));
                // halfNext has no key; build() derives it from halfSong and the sentence start
                // times.
                JSONArray lyrics = jsonObject.getJSONArray(jsonKeyOfOSentences);
                if (0 < lyrics.length()) {
                    for (int x = 0; lyrics.length() > x; x++) {
                        builder.addSentence(NewLrcSentence.fromJson(lyrics.getJSONObject(x)));
                    }
                }
                info = builder.build();
            } catch (Exception e) {
            }
        }
        return info;
    }

    /**
     * A null argument throws inside the try and yields an empty object, and a failure part way
     * returns only the keys written so far. halfNext and updateTime are not written, so fromJson
     * recomputes the first and drops the second.
     */
    public static JSONObject toJson(NewLyricInfo newLyricInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(jsonKeyOfType, newLyricInfo.type);
            jsonObject.put(jsonKeyOfOffset, newLyricInfo.offset);
            jsonObject.put(jsonKeyOfRefrain, newLyricInfo.refrain);
            jsonObject.put(jsonKeyOfHalfSong, newLyricInfo.halfSong);
            jsonObject.put(jsonKeyOfOriginalSingLyricOffsetTime, newLyricInfo.originalSingLyricOffsetTime);
            jsonObject.put(jsonKeyOfDuetSection, null == newLyricInfo.duetSection ? "" : newLyricInfo.duetSection);
            JSONArray jsonArray = new JSONArray();
            for (NewLrcSentence sentence : newLyricInfo.sentences) {
                jsonArray.put(NewLrcSentence.toJson(sentence));
            }
            // This literal matches jsonKeyOfOSentences, which fromJson reads.
            jsonObject.put("s", jsonArray);
        } catch (Exception e) {

        }
        return jsonObject;
    }

    public int getType() {
        return type;
    }

    public int getOffset() {
        return offset;
    }

    public int getRefrain() {
        return refrain;
    }

    /**
     * Only types 0 and 2 are named by these checks; any other type makes both false.
     */
    public boolean isWordLyric() {
        return type == 0;
    }

    public boolean isTextLyric() {
        return type == 2;
    }

    public int getHalfSong() {
        return halfSong;
    }

    public int getHalfNext() {
        return halfNext;
    }

    public int getSentenceSize() {
        return sentences.size();
    }

    public String getDuetSection() {
        return duetSection;
    }

    public LyricDuetSection[] getDuetSections() {
        return duetSections;
    }

    /**
     * This is the internal list itself, not a copy.
     */
    public ArrayList<NewLrcSentence> getSentences() {
        return sentences;
    }

    /**
     * Returns null for any index below zero or at or past the size instead of throwing.
     */
    public NewLrcSentence getSentenceByIndex(int index) {
        return 0 > index ? null : (index < sentences.size() ? sentences.get(index) : null);
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }


    public int getOriginalSingLyricOffsetTime() {
        return originalSingLyricOffsetTime;
    }

    /**
     * Indices are clamped to the valid range, so out-of-range values still yield at least one
     * sentence. A from index above the to index yields none. On an empty info the to index clamps
     * to -1, so no sentence is added.
     */
    public NewLyricInfo buildNewWithPart(int formSentenceIndex, int toSentenceIndex) {
        // Passing false zeroes offset, refrain, halfSong, halfNext and the guide offset, so
        // build() re-derives offset and halfNext from the part's own sentences. Type and
        // duetSection carry over; duetSections and updateTime do not. Example: a part whose first
        // sentence starts at 30000 gets offset 30000 and halfNext 30000.
        Builder builder = new Builder(this, false);
        formSentenceIndex = Math.max(0, Math.min(formSentenceIndex, sentences.size() - 1));
        toSentenceIndex = Math.min(Math.max(0, toSentenceIndex), sentences.size() - 1);
        for (int x = formSentenceIndex; x <= toSentenceIndex; x++) {
            builder.addSentence(sentences.get(x));
        }
        return builder.build();
    }

    /**
     * 设置合唱段信息
     */
    public void setDuetSections(LyricDuetSection[] duetSections) {
        this.duetSections = duetSections;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one must be
     * mirrored in the other.
     */
    protected NewLyricInfo(Parcel in) {
        type = in.readInt();
        offset = in.readInt();
        refrain = in.readInt();
        halfSong = in.readInt();
        halfNext = in.readInt();
        sentences = in.createTypedArrayList(NewLrcSentence.CREATOR);
        originalSingLyricOffsetTime = in.readInt();
        duetSection = in.readString();
        updateTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(offset);
        dest.writeInt(refrain);
        dest.writeInt(halfSong);
        dest.writeInt(halfNext);
        dest.writeTypedList(sentences);
        dest.writeInt(originalSingLyricOffsetTime);
        dest.writeString(duetSection);
        dest.writeLong(updateTime);
    }

    public static final Creator<NewLyricInfo> CREATOR = new Creator<NewLyricInfo>() {
        @Override
        public NewLyricInfo createFromParcel(Parcel in) {
            return new NewLyricInfo(in);
        }

        @Override
        public NewLyricInfo[] newArray(int size) {
            return new NewLyricInfo[size];
        }
    };

    /**
     * halfNext has no setter here; it is only derived in build().
     */
    public static final class Builder {
        private int type;
        private int offset;
        private int refrain;
        private int halfSong;
        private int halfNext;
        private int grabRoomGuideOffset;
        private final List<NewLrcSentence> sentences;
        /**
         * Null unless set or copied; toJson writes null as an empty string.
         */
        private String duetSection;

        public Builder() {
            type = 0;
            offset = 0;
            refrain = 0;
            halfSong = 0;
            halfNext = 0;
            grabRoomGuideOffset = 0;
            sentences = new ArrayList<>();
        }

        /**
         * With true, every timing value is copied; with false, all of them start at zero.
         * duetSection is copied in both cases, and the sentence list always starts empty.
         */
        public Builder(NewLyricInfo newLyricInfo, boolean withAllDuet) {
            this.type = newLyricInfo.type;
            if (withAllDuet) {
                offset = newLyricInfo.offset;
                refrain = newLyricInfo.refrain;
                halfSong = newLyricInfo.halfSong;
                halfNext = newLyricInfo.halfNext;
                grabRoomGuideOffset = newLyricInfo.originalSingLyricOffsetTime;
            } else {
                offset = 0;
                refrain = 0;
                halfSong = 0;
                halfNext = 0;
                grabRoomGuideOffset = 0;
            }
            this.duetSection = newLyricInfo.duetSection;
            this.sentences = new ArrayList<>();
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder offset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder refrain(int refrain) {
            this.refrain = refrain;
            return this;
        }

        public Builder halfSong(int halfSong) {
            this.halfSong = halfSong;
            return this;
        }

        public Builder grabRoomGuideOffset(int guideOffset) {
            this.grabRoomGuideOffset = guideOffset;
            return this;
        }

        public Builder duetSection(String duetSection) {
            this.duetSection = duetSection;
            return this;
        }

        /**
         * Null is accepted here and removed in build().
         */
        public Builder addSentence(NewLrcSentence sentence) {
            sentences.add(sentence);
            return this;
        }

        /**
         * Drops null sentences in place, then derives offset and halfNext from the remaining
         * sentences in list order before copying everything into a new info.
         */
        public NewLyricInfo build() {
            Iterator<NewLrcSentence> iterator = sentences.iterator();
            NewLrcSentence newLrcSentence = null;
            while (iterator.hasNext()) {
                newLrcSentence = iterator.next();
                if (null == newLrcSentence) {
                    iterator.remove();
                } else {
                    // An explicit positive offset is kept; otherwise this sentence's start is
                    // taken. So offset becomes the first positive start time. Example: offset 0
                    // with starts 0 and 4000 gives 4000.
                    offset = offset > 0 ? offset : newLrcSentence.getStartTime();
                    // Set once, to the first sentence starting strictly after halfSong. Example:
                    // halfSong 60000 with starts 55000, 62000 and 65000 gives 62000. If none
                    // starts after halfSong, halfNext stays 0.
                    if (0 == halfNext && newLrcSentence.getStartTime() > halfSong) {
                        halfNext = newLrcSentence.getStartTime();
                    }
                }
            }
            return new NewLyricInfo(this);
        }
    }
}
