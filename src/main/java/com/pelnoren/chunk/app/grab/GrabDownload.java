/*
 * Wraps one song entity and the single GrabDownloadTask running for it. The task field is guarded
 * by this object's lock, so stopTask, submit and onCheckComplete cannot interleave. The volatile
 * canceled flag lets canStart read it without locking. Once stopped, an instance never submits
 * again.
 */
package com.pelnoren.chunk.app.grab;

import com.pelnoren.chunk.model.room.goldroom.GoldenMelodySongEntity;

/**
 * 类名称：抢唱下载实体对应的下载对象<br>
 * 类描述：<br>
 */
class GrabDownload {

    private volatile boolean canceled = false;
    private GrabDownloadTask downloadTask;
    private final GoldenMelodySongEntity info;

    GrabDownload(GoldenMelodySongEntity info) {
        this.info = info;
    }

    /**
     * 获取当前下载的任务实体
     *
     * @return
     */
    GoldenMelodySongEntity getGoldenMelodySongEntity() {
        return info;
    }

    /**
     * 是否为指定对应GoldenMelodySongEntity
     *
     * @param entity
     * @return
     */
    boolean isSameGoldenMelodySongEntity(GoldenMelodySongEntity entity) {
        // Identity is the song id; a null entity or null info never matches.
        return (entity != null && info != null && info.getSongId() == entity.getSongId());
    }

    /**
     * 判断当前任务是否能开始下载
     *
     * @return
     */
    boolean canStart() {
        if (info == null || canceled) {
            return false;
        }
        return true;
    }

    /**
     * 停止下载
     */
    void stopTask() {
        // canceled is set first so that a later submit is refused. The task reference is then
        // dropped, so a callback from that task fails the check in onCheckComplete.
        synchronized (this) {
            canceled = true;
            if (downloadTask != null) {
                downloadTask.setSuspend(false);
                downloadTask.cancel();
                downloadTask.setStop(true);
                downloadTask = null;
            }
        }
    }

    /**
     * 校验当做前任务是否已经下载完成
     *
     * @param data      任务
     * @param isSuccess true：下载成功，false：下载失败
     * @return true：下载完成，false：未下载完
     */
    boolean onCheckComplete(GrabDownloadTask data, boolean isSuccess) {
        boolean isComplete = false;
        if (data != null) {
            synchronized (this) {
                // Only a callback from the task still held counts. Callbacks from a stopped or
                // replaced task return false.
                if (data == downloadTask) {
                    downloadTask = null;
                    isComplete = true;
                    if (isSuccess && info != null) {
                        // The duration runs from the time set by setDownloadStartTime until now. A
                        // start at 10000 and a finish at 12500 give 2500 ms.
                        long costTime = System.currentTimeMillis() - info.getDownloadStartTime();
                        info.setDownloadDuration(costTime);
                    }
                }
            }
        }
        return isComplete;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GrabDownload) {
            GrabDownload download = (GrabDownload) obj;
            // Equal song ids make two downloads equal, which lets a forced change keep a running
            // download of the same song.
            return download.info.getSongId() == info.getSongId();
        }
        return false;
    }

    /**
     * Locked against stopTask and skipped once canceled; the task is stored before submit to
     * let callbacks match it in onCheckComplete.
     */
    public void submit(GrabDownloadTask downloadTask) {
        synchronized (this) {
            if (canceled) {
                return;
            }
            this.downloadTask = downloadTask;
            downloadTask.submit();
        }
    }

    void setDownloadStartTime() {
        if (null != info) {
            info.setDownloadStartTime(System.currentTimeMillis());
        }
    }
}
