/*
 * Pairs an audio task id and an AccompanyInfo, both fixed at construction, with duration and
 * position fields that callers update freely.
 */
package com.pelnoren.chunk.model.room;

import com.pelnoren.chunk.model.accompany.AccompanyInfo;

public  class PushStreamRecordEntity {

    public final AccompanyInfo accompany;

    public final int audioTaskId;

    public int duration;
    public int position;

    public PushStreamRecordEntity(int audioTaskId, AccompanyInfo accompany) {
        this.audioTaskId = audioTaskId;
        this.accompany = accompany;
    }

}
