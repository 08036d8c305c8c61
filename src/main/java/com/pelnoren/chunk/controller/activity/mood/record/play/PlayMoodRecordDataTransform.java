/*
 * Passes start-up data along through one static slot: buildDataTransform fills it and a single
 * read of provideDataTransform takes it out.
 */
package com.pelnoren.chunk.controller.activity.mood.record.play;

import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.mood.accompanied.NotationTemplateEntity;
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;

final class PlayMoodRecordDataTransform {

    /**
     * Holds at most one pending holder; a second build before the holder is read replaces the
     * first.
     */
    private static DataTransformHolder mDataTransformHolder;

    static void buildDataTransform(int notationId, MoodRelatedAccompanyEntity relatedAccompany, String feedId, NotationTemplateEntity template, MoodSameTopicEntity sameTopic) {
        mDataTransformHolder = new DataTransformHolder(notationId, relatedAccompany, feedId, template, sameTopic);
    }

    /**
     * Clears the slot while reading, so the first call after a build gets the holder and any
     * further call gets null.
     */
    static DataTransformHolder provideDataTransform() {
        DataTransformHolder holder = mDataTransformHolder;
        mDataTransformHolder = null;
        return holder;
    }

    static class DataTransformHolder {

        public final int notationId;
        public final MoodRelatedAccompanyEntity relatedAccompany;
        public final String feedId;
        public final NotationTemplateEntity template;
        public final MoodSameTopicEntity sameTopic;

        /**
         * Private, so holders come only from buildDataTransform, and every field is final once
         * set.
         */
        private DataTransformHolder(int notationId, MoodRelatedAccompanyEntity relatedAccompany, String feedId, NotationTemplateEntity template, MoodSameTopicEntity sameTopic) {
            this.notationId = notationId;
            this.relatedAccompany = relatedAccompany;
            this.feedId = feedId;
            this.template = template;
            this.sameTopic = sameTopic;
        }

    }

}
