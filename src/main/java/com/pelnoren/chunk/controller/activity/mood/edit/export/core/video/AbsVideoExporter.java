package com.pelnoren.chunk.controller.activity.mood.edit.export.core.video;

import android.content.Context;

import com.pelnoren.chunk.controller.activity.mood.edit.export.core.VideoExportCore;

/**
 * 视频导出模块
 */

public abstract class AbsVideoExporter extends VideoExportCore {

    /**
     * 视频导出模块 回调
     */
    public interface VideoExporterListener {

        /**
         * 导出进度回调
         *
         * @param progress 导出进度
         */
        void onExportProgressChanged(float progress);

        /**
         * 导出完成
         */
        void onExportCompleted();

        /**
         * 导出失败回调
         */
        void onExportFailed(int result);
    }

    /**
     * 导出视频
     */
    public abstract void export(Context context, AbsVideoExporter.VideoExporterListener listener);

    /**
     * 取消视频导出
     */
    public abstract void cancel();
}
