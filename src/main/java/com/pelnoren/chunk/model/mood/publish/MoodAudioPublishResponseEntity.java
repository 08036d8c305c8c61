/*
 * Wraps the response to an audio publish: a transaction id plus an audio file block. Parsing
 * builds the block from "filesInfo" and keeps it only when the block's own check passes, so a
 * non-null filesInfo always has cover, video and audio.
 */
package com.pelnoren.chunk.model.mood.publish;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * analyse Publish audio response
 */

public final class MoodAudioPublishResponseEntity implements IEntity {
    protected MoodAudioFilesInfoEntity filesInfo;
    protected String transactionId;


    public MoodAudioPublishResponseEntity(JSONObject jsonObject) {
        super();
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // With the null fallback, a missing key leaves the id null rather than an empty
            // string, so assertSelfNonNull can detect it.
            transactionId = jsonObject.optString("transactionId", null);
            MoodAudioFilesInfoEntity filesInfoInfoEntity = new MoodAudioFilesInfoEntity(jsonObject.optJSONObject("filesInfo"));
            filesInfo = filesInfoInfoEntity.assertSelfNonNull() ? filesInfoInfoEntity : null;
        } else {
            transactionId = null;
            filesInfo = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return transactionId != null
               && filesInfo != null;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public MoodAudioFilesInfoEntity getFilesInfo() {
        return filesInfo;
    }

}
