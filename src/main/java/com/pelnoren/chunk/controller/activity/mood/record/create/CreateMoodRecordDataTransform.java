/*
 * Hands a MoodSameTopicEntity across through one static slot. buildDataTransform stores a new
 * holder, and provideDataTransform returns it and clears the slot, so each build is read once and
 * a later read returns null.
 */
package com.pelnoren.chunk.controller.activity.mood.record.create;

import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;

final class CreateMoodRecordDataTransform {
    private static DataTransformHolder mDataTransformHolder;

    static void buildDataTransform(MoodSameTopicEntity sameTopic) {
        mDataTransformHolder = new DataTransformHolder(sameTopic);
    }

    static DataTransformHolder provideDataTransform() {
        DataTransformHolder holder = mDataTransformHolder;
        mDataTransformHolder = null;
        return holder;
    }

    /* package */ static class DataTransformHolder {
        public final MoodSameTopicEntity sameTopic;
        private DataTransformHolder(MoodSameTopicEntity sameTopic) {
            this.sameTopic = sameTopic;
        }
    }
}
