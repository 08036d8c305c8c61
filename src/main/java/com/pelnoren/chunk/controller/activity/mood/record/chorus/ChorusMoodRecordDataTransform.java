/*
 * Passes chorus record start-up data through one static slot. buildDataTransform wraps the values
 * in a holder with final fields, and provideDataTransform returns that holder and empties the
 * slot, so each holder is handed out once. A second read, or a read before any build, returns
 * null.
 */
package com.pelnoren.chunk.controller.activity.mood.record.chorus;

import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordPartInfo;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusSingEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

final class ChorusMoodRecordDataTransform {

    /**
     * Shared by all callers; a second build before a provide replaces the first holder.
     */
    private static DataTransformHolder mDataTransformHolder;

    /**
     * The argument accompanyFeedId is stored as sourceFeedId, and photograph is stored as
     * sourceUser.
     */
    static void buildDataTransform(String feedId, String accompanyFeedId, BaseUserEntity photograph, ChorusSingEntity chorusSingEntity, MoodRelatedAccompanyEntity moodRelatedAccompanyEntity, AccompanyInfo accompanyInfo, SongsMoodRecordPartInfo songsMoodRecordPartInfo) {
        mDataTransformHolder = new DataTransformHolder(feedId, accompanyFeedId, photograph, chorusSingEntity, moodRelatedAccompanyEntity, accompanyInfo, songsMoodRecordPartInfo);
    }

    static DataTransformHolder provideDataTransform() {
        final DataTransformHolder tempDataTransformHolder = mDataTransformHolder;
        // Dropping the static reference means the same holder cannot be read twice.
        mDataTransformHolder = null;
        return tempDataTransformHolder;
    }

    /**
     * All fields are public and final, and the constructor is private, so only the enclosing class
     * creates holders.
     */
    static class DataTransformHolder {
        /**
         * 录制id
         */
        public final String feedId;

        /**
         * 伴奏的更新id
         */
        public final String sourceFeedId;

        /**
         * 引用的用户
         */
        public final BaseUserEntity sourceUser;

        /**
         * 合唱详情
         */
        public final ChorusSingEntity chorus;

        /**
         * 请求伴奏基础返回实体
         */
        public final MoodRelatedAccompanyEntity beat;

        /**
         * 伴奏信息实体
         */
        public final AccompanyInfo accompany;

        /**
         * 歌词部分
         */
        public final SongsMoodRecordPartInfo accompanyPartInfo;

        private DataTransformHolder(String feedId, String sourceFeedId, BaseUserEntity sourceUser, ChorusSingEntity chorus, MoodRelatedAccompanyEntity beat, AccompanyInfo accompany, SongsMoodRecordPartInfo accompanyPartInfo) {
            this.feedId = feedId;
            this.sourceFeedId = sourceFeedId;
            this.sourceUser = sourceUser;
            this.beat = beat;
            this.accompany = accompany;
            this.chorus = chorus;
            this.accompanyPartInfo = accompanyPartInfo;
        }
    }
}
