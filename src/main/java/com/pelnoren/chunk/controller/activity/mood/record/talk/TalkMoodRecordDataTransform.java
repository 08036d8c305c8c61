/*
 * Passes one set of script data from its producer to its consumer through a static slot.
 * buildDataTransform fills the slot and provideDataTransform returns and empties it, so a second
 * read returns null until the next build.
 */
package com.pelnoren.chunk.controller.activity.mood.record.talk;

import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.VideoSameStyleEntity;

final class TalkMoodRecordDataTransform {

    /**
     * Because the slot is static, the value outlives any single caller, and a newer build replaces
     * one that was never read.
     */
    private static DataTransformHolder mDataTransformHolder;

    static void buildDataTransform(int scriptId, MoodScriptDetailEntity script, VideoSameStyleEntity videoSameStyle, MoodSameTopicEntity sameTopic) {
        mDataTransformHolder = new DataTransformHolder(scriptId, script, videoSameStyle, sameTopic);
    }

    static TalkMoodRecordDataTransform.DataTransformHolder provideDataTransform() {
        final TalkMoodRecordDataTransform.DataTransformHolder dataHolder = mDataTransformHolder;
        mDataTransformHolder = null;
        return dataHolder;
    }

    /**
     * Immutable bundle. The private constructor means only code inside TalkMoodRecordDataTransform
     * can create one.
     */
    static class DataTransformHolder {

        public final int scriptId;
        public final MoodScriptDetailEntity script;
        public final VideoSameStyleEntity videoSameStyle;
        public final MoodSameTopicEntity sameTopic;

        private DataTransformHolder(int scriptId, MoodScriptDetailEntity script, VideoSameStyleEntity videoSameStyle, MoodSameTopicEntity sameTopic) {
            this.scriptId = scriptId;
            this.script = script;
            this.videoSameStyle = videoSameStyle;
            this.sameTopic = sameTopic;
        }

    }

}
