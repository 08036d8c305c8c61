/*
 * Holds the settings gathered before recording starts and builds them through the nested Builder.
 * These include the portrait image, stream volume range and current volume, AGC gain, output
 * device name and headset status, same-topic data, used effect ids, lyric character assignment,
 * self-singing start values, and the part (scenario and time range) to record. The private
 * constructor copies every builder field once, so later builder calls do not alter an object
 * already built. The int array and the ArrayList are stored by reference, however, so changes to
 * them after build() are visible through the built object.
 */
package com.pelnoren.chunk.model.mood.record.others;

import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.record.MoodCharacterRecordEntity;
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;

import java.util.ArrayList;

/**
 * 录制前配置信息
 */
public final class OthersMoodRecordPreprocessParams {

    public final MoodImageEntity userProtraitImage;

    public final int streamMaxVolume;
    public final int streamMinVolume;
    public final int streamVolume;
    public final float agcGainVolume;
    public final String deviceName;
    public final int headsetStatus;
    public final boolean autoSupplement;
    public final MoodSameTopicEntity sameTopic;

    /**
     * Same array instance that was passed to the builder; null unless usedPreassemblingEffectIds()
     * was called.
     */
    public final int[] usedPreassemblingEffectIds;

    public final int publisherCharacter;
    /**
     * Set only together with publisherCharacter through Builder.lyricCharacterRecords, and shared
     * by reference with the caller's list.
     */
    public final ArrayList<MoodCharacterRecordEntity> lyricCharacterRecords;
    public final int selfIgnoredLineCount;
    public final int selfSingStartTime;

    public final int lyricStartIndex;
    /**
     * 场景ID
     */
    public final int officialScenarioId;
    /**
     * 片段开头时间
     */
    public final int startTime;
    /**
     * 片段结束时间
     */
    public final int endTime;
    /**
     * 不传片段时，片段ID为0
     */
    public final int choose;


    /**
     * Reachable only through Builder.build(), which passes the builder itself so every field can
     * be read here.
     */
    private OthersMoodRecordPreprocessParams(Builder builder) {
        userProtraitImage = builder.userProtraitImage;

        streamMaxVolume = builder.streamMaxVolume;
        streamMinVolume = builder.streamMinVolume;
        streamVolume = builder.streamVolume;
        agcGainVolume = builder.agcGainVolume;

        deviceName = builder.deviceName;
        headsetStatus = builder.headsetStatus;

        autoSupplement = builder.autoSupplement;
        sameTopic = builder.sameTopic;
        usedPreassemblingEffectIds = builder.usedPreassemblingEffectIds;

        publisherCharacter = builder.publisherCharacter;
        lyricCharacterRecords = builder.lyricCharacterRecords;
        selfIgnoredLineCount = builder.selfIgnoredLineCount;
        selfSingStartTime = builder.selfSingStartTime;

        lyricStartIndex = builder.lyricStartIndex;
        officialScenarioId = builder.officialScenarioId;
        startTime = builder.startTime;
        endTime = builder.endTime;
        choose = builder.choose;
    }


    /**
     * Fluent setters each assign a field and return this, so calls can be chained in any order
     * before build(). Any value never set keeps its default: null for objects, 0 or false for the
     * rest, except the fields initialised below.
     */
    public static class Builder {
        private MoodImageEntity userProtraitImage;

        /**
         * All three volume values start at 3000, so if only some setters are called the others
         * still read 3000, for example min and max both being 3000.
         */
        private int streamMaxVolume = 3000;
        private int streamMinVolume = 3000;
        private int streamVolume = 3000;
        /**
         * AGC gain stays 0 unless agcGainVolume() is called.
         */
        private float agcGainVolume = 0;

        private String deviceName;
        /**
         * headsetStatus starts at 1 rather than 0 when headsetStatus() is never called.
         */
        private int headsetStatus = 1;

        private boolean autoSupplement;
        private MoodSameTopicEntity sameTopic;

        private int[] usedPreassemblingEffectIds;

        private int publisherCharacter;
        private ArrayList<MoodCharacterRecordEntity> lyricCharacterRecords;
        private int selfIgnoredLineCount;
        /**
         * Defaults to -1, not 0, so a built object shows -1 unless selfSingStartTime() was called.
         */
        private int selfSingStartTime = -1;
        /**
         * 歌词开始索引
         */
        private int lyricStartIndex;

        /**
         * 场景ID
         */
        private int officialScenarioId;
        /**
         * 片段开头时间
         */
        private int startTime;
        /**
         * 片段结束时间
         */
        private int endTime;
        /**
         * 不传片段时，片段ID为0
         */
        private int choose;


        public Builder() {
        }

        public Builder userPortraitImage(MoodImageEntity userProtraitImage) {
            this.userProtraitImage = userProtraitImage;
            return this;
        }

        public Builder streamMaxVolume(int streamMaxVolume) {
            this.streamMaxVolume = streamMaxVolume;
            return this;
        }

        public Builder streamMinVolume(int streamMinVolume) {
            this.streamMinVolume = streamMinVolume;
            return this;
        }

        public Builder streamVolume(int streamVolume) {
            this.streamVolume = streamVolume;
            return this;
        }

        public Builder agcGainVolume(float agcGainVolume) {
            this.agcGainVolume = agcGainVolume;
            return this;
        }

        public Builder deviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder headsetStatus(int headsetStatus) {
            this.headsetStatus = headsetStatus;
            return this;
        }

        public Builder autoSupplement(boolean autoSupplement) {
            this.autoSupplement = autoSupplement;
            return this;
        }

        public Builder sameTopic(MoodSameTopicEntity sameTopic) {
            this.sameTopic = sameTopic;
            return this;
        }

        public Builder usedPreassemblingEffectIds(int[] usedPreassemblingEffectIds) {
            this.usedPreassemblingEffectIds = usedPreassemblingEffectIds;
            return this;
        }

        /**
         * publisherCharacter has no setter of its own; it is set only here, together with the
         * record list.
         */
        public Builder lyricCharacterRecords(int publisherCharacter, ArrayList<MoodCharacterRecordEntity> lyricCharacterRecords) {
            this.publisherCharacter = publisherCharacter;
            this.lyricCharacterRecords = lyricCharacterRecords;
            return this;
        }

        public Builder selfIgnoredLineCount(int selfIgnoredLineCount) {
            this.selfIgnoredLineCount = selfIgnoredLineCount;
            return this;
        }

        public Builder selfSingStartTime(int selfSingStartTime) {
            this.selfSingStartTime = selfSingStartTime;
            return this;
        }

        public Builder setLyricStartIndex(int lyricStartIndex) {
            this.lyricStartIndex = lyricStartIndex;
            return this;
        }

        /**
         * 设置片段信息
         */
        public Builder setPartInfo(int officialScenarioId, int startTime, int endTime, int choose) {
            // The four part values are always replaced as a group, so calling setPartInfo again
            // overwrites all of them.
            this.officialScenarioId = officialScenarioId;
            this.startTime = startTime;
            this.endTime = endTime;
            this.choose = choose;
            return this;
        }

        /**
         * Each call creates a new instance, so one builder can produce several objects; they share
         * the same array and list references.
         */
        public OthersMoodRecordPreprocessParams build() {
            return new OthersMoodRecordPreprocessParams(this);
        }
    }

}
