/*
 * Collects the device, volume, camera, effect and character-switch settings gathered before a
 * chorus recording is processed. A fluent builder produces the immutable holder. Each builder
 * setter stores its value and returns the same builder so calls can chain. build() hands the
 * builder to the private constructor, which copies every builder field into the matching final
 * field. Lists and arrays pass by reference at both steps, so later changes the caller makes to
 * them show through the built object.
 */
package com.pelnoren.chunk.model.mood.record.chorus;

import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordPartInfo;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.record.MoodCharacterRecordEntity;

import java.util.ArrayList;

/**
 * 合唱录制预处理参数
 */
public final class ChorusMoodRecordPreprocessParams {

    public final MoodImageEntity userProtraitImage;
    public final int streamMaxVolume;
    public final int streamMinVolume;
    public final int streamVolume;
    public final float agcGainVolume;
    public final int videoExtractSupport;
    public final String deviceName;
    public final ArrayList<ChorusMoodCharacterSwitchRecordEntity> characterSwitchRecords;
    public final int headsetStatus;
    public final boolean autoSupplement;
    public final ArrayList<MoodCharacterRecordEntity> lyricCharacterRecords;
    public final int publisherCharacter;
    public final int[] usedPreassemblingEffectIds;
    public final boolean isCameraOpened;
    public final SongsMoodRecordPartInfo accompanyPartInfo;

    /**
     * Private, so the builder is the only way to create one. Fields never set on the builder
     * arrive as the builder constructor's defaults, or as zero, false or null where it sets none.
     */
    private ChorusMoodRecordPreprocessParams(Builder builder) {
        this.userProtraitImage = builder.userProtraitImage;
        this.videoExtractSupport = builder.videoExtractSupport;
        this.streamMaxVolume = builder.streamMaxVolume;
        this.streamMinVolume = builder.streamMinVolume;
        this.streamVolume = builder.streamVolume;
        this.agcGainVolume = builder.agcGainVolume;
        this.deviceName = builder.deviceName;
        this.characterSwitchRecords = builder.characterSwitchRecords;
        this.headsetStatus = builder.headsetStatus;
        this.autoSupplement = builder.autoSupplement;
        this.lyricCharacterRecords = builder.lyricCharacterRecords;
        this.publisherCharacter = builder.publisherCharacter;
        this.usedPreassemblingEffectIds = builder.usedPreassemblingEffectIds;
        this.isCameraOpened = builder.isCameraOpened;
        this.accompanyPartInfo = builder.accompanyPartInfo;
    }

    public static final class Builder {
        private MoodImageEntity userProtraitImage;
        private int streamMaxVolume;
        private int streamMinVolume;
        private int streamVolume;
        private float agcGainVolume;
        private int videoExtractSupport;
        private String deviceName;
        private ArrayList<ChorusMoodCharacterSwitchRecordEntity> characterSwitchRecords;
        private int headsetStatus;
        private boolean autoSupplement;
        private ArrayList<MoodCharacterRecordEntity> lyricCharacterRecords;
        private int publisherCharacter;
        private int[] usedPreassemblingEffectIds;
        private boolean isCameraOpened;
        private SongsMoodRecordPartInfo accompanyPartInfo;

        /**
         * These defaults differ from Java's zero values: all three stream volumes start at 3000,
         * headsetStatus at 1 and the camera flag at true. videoExtractSupport and agcGainVolume
         * are set to zero explicitly, which matches their defaults.
         */
        public Builder() {
            videoExtractSupport = 0;
            streamVolume = 3000;
            streamMinVolume = 3000;
            streamMaxVolume = 3000;
            agcGainVolume = 0;
            headsetStatus = 1;
            isCameraOpened = true;
        }

        /**
         * The setter is spelled userPortraitImage while the field is userProtraitImage; both hold
         * the same value.
         */
        public Builder userPortraitImage(MoodImageEntity userProtraitImage) {
            this.userProtraitImage = userProtraitImage;
            return this;
        }

        /**
         * Stored as given, with no range check against the min or current stream volume.
         */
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

        public Builder videoExtractSupport(int videoExtractSupport) {
            this.videoExtractSupport = videoExtractSupport;
            return this;
        }

        public Builder deviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        /**
         * The list is kept by reference, so adding switch records to it after build() also changes
         * what the built object sees.
         */
        public Builder characterSwitchRecords(ArrayList<ChorusMoodCharacterSwitchRecordEntity> characterSwitchRecords) {
            this.characterSwitchRecords = characterSwitchRecords;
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

        /**
         * Sets the publisher character and the lyric character records together, so they can't be
         * set apart; each call replaces both.
         */
        public Builder lyricCharacterRecords(int publisherCharacter, ArrayList<MoodCharacterRecordEntity> lyricCharacterRecords) {
            this.publisherCharacter = publisherCharacter;
            this.lyricCharacterRecords = lyricCharacterRecords;
            return this;
        }

        public Builder usedPreassemblingEffectIds(int[] usedPreassemblingEffectIds) {
            this.usedPreassemblingEffectIds = usedPreassemblingEffectIds;
            return this;
        }

        /**
         * The builder constructor defaults this to true, so only a call with false changes the
         * built value.
         */
        public Builder cameraOpened(boolean isCameraOpened) {
            this.isCameraOpened = isCameraOpened;
            return this;
        }

        public Builder accompanyPartInfo(SongsMoodRecordPartInfo accompanyPartInfo) {
            this.accompanyPartInfo = accompanyPartInfo;
            return this;
        }

        /**
         * Can be called more than once. Each call makes a new object from the builder's current
         * values, and objects built this way share any list or array references.
         */
        public ChorusMoodRecordPreprocessParams build() {
            return new ChorusMoodRecordPreprocessParams(this);
        }
    }

}
