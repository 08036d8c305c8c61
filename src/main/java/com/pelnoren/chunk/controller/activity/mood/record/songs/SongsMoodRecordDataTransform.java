/*
 * A one-shot static handoff slot for a recording page's start-up data. A caller packs the inputs
 * with buildDataTransform, and the receiving side takes them with provideDataTransform, which
 * empties the slot. There is only one slot, so a second build before a read overwrites the first
 * holder. A second read after a take returns null.
 */
package com.pelnoren.chunk.controller.activity.mood.record.songs;

import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;
import com.pelnoren.chunk.model.mood.record.VideoSameStyleEntity;

/**
 * 跳转详情时确认数据的封装类
 */
final class SongsMoodRecordDataTransform {

    /**
     * 构造数据传输对象
     *
     * @param beat            伴奏对象
     * @param accompanyInfo   伴奏信息对象
     * @param moodType        默认是否选择部分歌词
     * @param videoSameStyle  同款视频信息
     * @param sameType        同款话题
     * @param defaultSelected 是否部分演唱
     * @param partInfo        部分演唱信息
     */
    static void buildDataTransform(MoodRelatedAccompanyEntity beat, AccompanyInfo accompanyInfo, boolean moodType,
                                   VideoSameStyleEntity videoSameStyle, MoodSameTopicEntity sameType, boolean defaultSelected,SongsMoodRecordPartInfo partInfo) {
        // The third argument (moodType) is stored in defaultSelectPartLyric and the sixth
        // (defaultSelected) in isPartMode, because the constructor takes them in those positions.
        mDataTransformHolder = new DataTransformHolder(beat, accompanyInfo, moodType, videoSameStyle, sameType, defaultSelected, partInfo);
    }


    /**
     * 获取传入的数据传输对象，获取后数据传输对象缓存将被释放
     *
     * @return 数据传输对象
     */
    static DataTransformHolder provideDataTransform() {
        // Read then null the slot so that each holder is handed out at most once and is not kept
        // alive by the static field.
        DataTransformHolder holder = mDataTransformHolder;
        mDataTransformHolder = null;
        return holder;
    }

    private static DataTransformHolder mDataTransformHolder;

    static class DataTransformHolder {
        /**
         * 伴奏对象
         */
        public final MoodRelatedAccompanyEntity beat;
        /**
         * 伴奏信息对象
         */
        public final AccompanyInfo accompany;
        /**
         * 是否部分演唱
         */
        public final boolean isPartMode;
        /**
         * 同款视频信息
         */
        public final VideoSameStyleEntity videoSameStyle;
        /**
         * 同款话题
         */
        public final MoodSameTopicEntity sameTopic;
        /**
         * 默认是否选择部分歌词
         */
        public final boolean defaultSelectPartLyric;

        public final SongsMoodRecordPartInfo partInfo;

        /**
         * The parameter order differs from the field declaration order: defaultSelectPartLyric is
         * third and isPartMode is sixth. Callers must match positions, not field order, since both
         * are booleans and a swap still compiles.
         */
        private DataTransformHolder(MoodRelatedAccompanyEntity beat, AccompanyInfo accompany, boolean defaultSelectPartLyric,
                                    VideoSameStyleEntity videoSameStyle, MoodSameTopicEntity sameTopic, boolean isPartMode, SongsMoodRecordPartInfo partInfo) {
            this.beat = beat;
            this.accompany = accompany;
            this.defaultSelectPartLyric = defaultSelectPartLyric;
            this.videoSameStyle = videoSameStyle;
            this.sameTopic = sameTopic;
            this.isPartMode = isPartMode;
            this.partInfo = partInfo;
        }

    }

}
