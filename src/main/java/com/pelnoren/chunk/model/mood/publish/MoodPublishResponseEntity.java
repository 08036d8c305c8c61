/*
 * Wraps the response to a publish request that has no audio: a transaction id and the shared file
 * block. The block is kept only when its cover and video entries are complete.
 */
package com.pelnoren.chunk.model.mood.publish;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * The original entity
 */
public final class MoodPublishResponseEntity implements IEntity {
    private String transactionId;
    private MoodFilesInfoEntity filesInfo;

    public MoodPublishResponseEntity(JSONObject jsonObject) {
        super();
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // The null fallback leaves a missing id as null so that assertSelfNonNull reports it.
            // The response is valid only when it has both an id and a valid file block.
            transactionId = jsonObject.optString("transactionId", null);
            MoodFilesInfoEntity filesInfoInfoEntity = new MoodFilesInfoEntity(jsonObject.optJSONObject("filesInfo"));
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

    public MoodFilesInfoEntity getFilesInfo() {
        return filesInfo;
    }

}
