/*
 * When run, reports one push record's position and duration, with its accompaniment's beat id,
 * singing count, recommendation flags and batch number, to DGDataManager. The report goes inside a
 * Task posted to the background, so run only schedules it.
 */
package com.pelnoren.chunk.controller.activity.room.tools;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.daguan.DGDataManager;
import com.pelnoren.chunk.model.room.PushStreamRecordEntity;

/**
 *          推流数据上报任务
 */
public class PushStreamStatisticTask implements Runnable {

    public final PushStreamRecordEntity record;

    public PushStreamStatisticTask(PushStreamRecordEntity record) {
        this.record = record;
    }

    @Override
    public void run() {
        // A null record, or one with no accompaniment, is skipped and nothing is posted.
        if (this.record != null &&
                this.record.accompany != null) {
            final AccompanyInfo accompany = this.record.accompany;
            // Position and duration are read from the record when the background task runs, not
            // when run is called.
            Task task = new Task(-1, (task1, what, args) ->
                    DGDataManager.ins().reportData(accompany.getBeatId(), this.record.position, this.record.duration,
                            accompany.getSingingTimes(), accompany.isDgRecommend(), accompany.isFromRecommendTab(),
                            accompany.getBatchNo()));
            task.postToBackground();
        }
    }

}
