/*
 * Extends the shared file block with an "audio" entry; the block counts as valid only when cover,
 * video and audio are all present and complete.
 */
package com.pelnoren.chunk.model.mood.publish;

import org.json.JSONObject;

/**
 * 音频文件信息
 *
 */
public final class MoodAudioFilesInfoEntity extends MoodFilesInfoEntity {

    private MoodFileEntity audio;

    public MoodAudioFilesInfoEntity(JSONObject jsonObject) {
        // The parent constructor calls initSelf, which dispatches to the override below, so audio
        // is set before this constructor body runs. Because audio has no initializer, that value
        // is kept.
        super(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);

        if (jsonObject != null) {
            MoodFileEntity moodFileEntity = new MoodFileEntity(jsonObject.optJSONObject("audio"));
            audio = moodFileEntity.assertSelfNonNull() ? moodFileEntity : null;
        } else {
            audio = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return cover != null
               && video != null
               && audio != null;
    }

    public MoodFileEntity getAudio() {
        return audio;
    }

}
