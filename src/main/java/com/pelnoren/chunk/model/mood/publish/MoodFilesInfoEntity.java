/*
 * Parses the file block of a publish response into up to five optional file slots. Each slot is
 * built from its own JSON key and kept only if every field of that entry is present. Only cover
 * and video decide whether the whole block counts as valid; the other three slots may stay null. A
 * subclass overrides initSelf and calls this version first, and all of that runs from this
 * constructor, before the subclass constructor body.
 */
package com.pelnoren.chunk.model.mood.publish;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 文件信息 the original entity(父类)
 */
public class MoodFilesInfoEntity implements IEntity {
    protected MoodFileEntity cover;
    protected MoodFileEntity video;
    protected MoodFileEntity original;
    //合唱视频，对应 originalVideo
    protected MoodFileEntity chorusVideo;
    //对应 sourceOriginal
    protected MoodFileEntity original2;

    public MoodFilesInfoEntity(JSONObject jsonObject) {
        super();
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Each slot follows the same pattern. A missing or non-object key gives a null
            // JSONObject, which yields an entity whose fields are all null. That entity fails the
            // check, so the slot is left null.
            MoodFileEntity coverEntity = new MoodFileEntity(jsonObject.optJSONObject("cover"));
            cover = coverEntity.assertSelfNonNull() ? coverEntity : null;
            MoodFileEntity videoEntity = new MoodFileEntity(jsonObject.optJSONObject("video"));
            video = videoEntity.assertSelfNonNull() ? videoEntity : null;
            MoodFileEntity originalEntity = new MoodFileEntity(jsonObject.optJSONObject("original"));
            original = originalEntity.assertSelfNonNull() ? originalEntity : null;
            MoodFileEntity originalVideo = new MoodFileEntity(jsonObject.optJSONObject("originalVideo"));
            chorusVideo = originalVideo.assertSelfNonNull() ? originalVideo : null;
            MoodFileEntity originalEntity2 = new MoodFileEntity(jsonObject.optJSONObject("sourceOriginal"));
            original2 = originalEntity2.assertSelfNonNull() ? originalEntity2 : null;
        } else {
            cover = null;
            video = null;
            original = null;
            chorusVideo = null;
            original2 = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return cover != null
               && video != null;
    }

    public MoodFileEntity getCover() {
        return cover;
    }

    public MoodFileEntity getVideo() {
        return video;
    }

    public MoodFileEntity getOriginal() {
        return original;
    }

    public MoodFileEntity getChorusVideo() {
        return chorusVideo;
    }

    public MoodFileEntity getOriginal2() {
        return original2;
    }
}
