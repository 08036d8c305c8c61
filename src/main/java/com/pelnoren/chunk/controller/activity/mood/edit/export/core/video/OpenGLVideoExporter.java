/*
 * Runs one MCMediaMerger job on the calling thread. init checks the output file and temp folder
 * and starts a params builder. The audio, image and sticker methods forward to that builder and do
 * nothing without it, so they must come after a successful init and before export. export builds
 * the params, drops the builder, then initialises and runs the merger and reports through the
 * listener. cancel may come from another thread: a volatile flag is checked before and after
 * merger init, and the running merger is handed over under a lock so cancel can stop it.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.export.core.video;

import android.content.Context;

import com.mc.videokit.kit.merge.MCMediaMerger;
import com.mc.videokit.kit.merge.element.MCMediaMergerSourceImage;
import com.mc.videokit.kit.merge.param.MCMediaMergerInitialParams;

import java.io.File;

/**
 * MediaMerger 视频合成器
 */

public final class OpenGLVideoExporter extends AbsVideoExporter {

    /**
     * 判断当前设备是否支持该合成器
     *
     * @param fileName 希望处理的FILE名称
     * @return fileName 是否支持 MediaMerger 合成
     */
    public static boolean support(String fileName) {
        // Delegates to MCMediaMerger.support for the given name; no instance state is involved.
        return MCMediaMerger.support(fileName);
    }

    /**
     * Non-null only between a successful init and the next export.
     */
    private MCMediaMergerInitialParams.Builder mParamsBuilder;
    /**
     * Set only while merge runs so that cancel can reach it; it is cleared under this object's
     * lock.
     */
    private volatile MCMediaMerger mCurrentMerger;
    private volatile boolean isCanceled;

    /**
     * 初始化具体配置
     *
     * @param yuvTempFolder         合成器缓存文件夹
     * @param compositeOutputFile   合成文件
     * @param width                 合成视频宽
     * @param height                合成视频高
     * @param defaultBitRate        默认码率 bits
     * @param defaultIFrameInterval 默认IFrameInterval 秒
     * @param priorSoftwareEncoder  优先使用软件编码
     * @return 初始化配置参数是否合法, 0代表合法, 否则返回对应的错误代码
     */
    public int init(File compositeOutputFile, File yuvTempFolder, int width, int height, int defaultBitRate, int defaultIFrameInterval, boolean priorSoftwareEncoder, int durationMilliseconds) {
        // Returns 5 and keeps any earlier builder when the output file or temp folder is rejected.
        if (!checkFileAvailable(compositeOutputFile)) return 5;
        if (!checkFolderAvailable(yuvTempFolder)) return 5;
        mParamsBuilder = new MCMediaMergerInitialParams.Builder(yuvTempFolder, compositeOutputFile, width, height);
        mParamsBuilder.durationMilliseconds(durationMilliseconds);
        mParamsBuilder.bitRate(defaultBitRate);
        mParamsBuilder.iFrameInterval(defaultIFrameInterval);
        mParamsBuilder.priorSoftwareEncoder(priorSoftwareEncoder);
        // Resetting the flag lets an exporter that was cancelled run again after a fresh init.
        isCanceled = false;
        return 0;
    }

    /**
     * 添加音频源
     *
     * @param audioSourceFile 音频源文件
     */
    public void audioSource(File audioSourceFile) {
        // Like every add method here, this ignores the call when no builder exists, that is before
        // init or after export.
        if (mParamsBuilder != null) {
            mParamsBuilder.audioSource(audioSourceFile);
        }
    }

    /**
     * 添加视频源
     *
     * @param imageSourcePath    视频源路径
     * @param lastImageRetention 末尾帧是否保留
     */
    public void imageSource(String imageSourcePath, boolean lastImageRetention) {
        if (mParamsBuilder != null) {
            mParamsBuilder.imageSource(imageSourcePath, lastImageRetention);
        }
    }

    /**
     * 添加视频源数组
     *
     * @param imageSources 视频源数组 请按照顺序放置
     */
    public void imageSource(MCMediaMergerSourceImage[] imageSources) {
        if (mParamsBuilder != null) {
            mParamsBuilder.imageSource(imageSources);
        }
    }

    /**
     * 添加区域贴图
     *
     * @param stickerSource 贴图文件格式存储形式文件夹
     */
    public void appendSticker(String stickerSource) {
        if (mParamsBuilder != null) {
            mParamsBuilder.appendSticker(stickerSource);
        }
    }

    /**
     * 添加区域贴图
     *
     * @param stickerSource 贴图资源
     */
    public void appendSticker(String stickerSource, long startMilliseconds, long endMilliseconds, float width, float height) {
        if (mParamsBuilder != null) {
            mParamsBuilder.appendSticker(stickerSource, startMilliseconds, endMilliseconds, width, height);
        }
    }

    /**
     * 添加区域贴图
     *
     * @param stickerSource 贴图资源
     */
    public void appendSticker(String stickerSource, long startMilliseconds, long endMilliseconds, float centerX, float centerY
            , float width, float height) {
        if (mParamsBuilder != null) {
            mParamsBuilder.appendSticker(stickerSource, startMilliseconds, endMilliseconds, centerX, centerY, width, height);
        }
    }

    /**
     * 添加区域动画
     *
     * @param stickerSource 贴图源文件夹
     * @param startTime     动画起始点
     * @param endTime       动画结束点
     * @param fiTime        动画淡入播放时间
     * @param foTime        动画淡出播放时间
     */
    public void appendSticker(String stickerSource, long startTime, long endTime, long fiTime, long foTime, float width, float height) {
        if (mParamsBuilder != null) {
            mParamsBuilder.appendSticker(stickerSource, startTime, endTime, fiTime, foTime, width, height);
        }
    }

    /**
     * 添加区域贴图
     *
     * @param stickerSource 贴图资源
     */
    public void appendSticker(String stickerSource, float centerX, float centerY, float width, float height, float scale) {
        if (mParamsBuilder != null) {
            mParamsBuilder.appendSticker(stickerSource, centerX, centerY, width, height, scale);
        }
    }

    /**
     * 添加台词
     *
     * @param stickerSources    台词目录
     * @param dialogueStart     台词显示时间
     * @param dialogueEnd       台词消失时间
     * @param centerX           X坐标中心点
     * @param centerY           Y坐标中心点
     * @param width             宽度
     * @param height            高度
     */
    public void appendSticker(String[] stickerSources, long dialogueStart, long dialogueEnd, float centerX, float centerY
            , float width, float height, float scale) {
        if (mParamsBuilder != null) {
            mParamsBuilder.appendSticker(stickerSources, dialogueStart, dialogueEnd, centerX, centerY, width, height, scale);
        }
    }

    /**
     * 设置进度回调间隔
     *
     * @param durationMilliseconds 毫秒为单位
     */
    public void callbackIntervalMilliseconds(long durationMilliseconds) {
        if (mParamsBuilder != null) {
            mParamsBuilder.callbackIntervalMilliseconds(durationMilliseconds);
        }
    }

    /**
     * 合成视频
     *
     * @param listener 需要监听时间变化 根据需要进行处理即可
     */
    @Override
    public void export(Context context, VideoExporterListener listener) {

        // Without init this reports 6; a cancel since the last init reports 17.
        if (mParamsBuilder == null) {
            listener.onExportFailed(6);
        } else if (isCanceled) {
            listener.onExportFailed(17);
        } else {
            // The method reference needs a non-null listener, since a null receiver throws
            // NullPointerException when the reference is created.
            mParamsBuilder.callback(listener::onExportProgressChanged);
            MCMediaMergerInitialParams initialParameters = mParamsBuilder.build();
            // Cleared so that later add calls are ignored and a second export reports 6 until init
            // is called again.
            mParamsBuilder = null;

            MCMediaMerger mediaMerger = new MCMediaMerger();
            mediaMerger.init(initialParameters);

            // Checked again because cancel may arrive while the merger initialises; in that case
            // the merger is released without merging.
            if (isCanceled) {
                listener.onExportFailed(17);

                mediaMerger.release();
            } else {
                // merge blocks the calling thread, so the merger is published first to let cancel
                // from another thread stop it.
                mCurrentMerger = mediaMerger;
                int result = mediaMerger.merge();
                // Clearing under the same lock that cancel holds means cancel either stops the
                // merger before this point or finds null, never a merger that is being released.
                synchronized (this) {
                    mCurrentMerger = null;
                }
                mediaMerger.release();
                // 0 is success; any other result reports 17 if cancel was called and 7 otherwise.
                if (result == 0) {
                    listener.onExportCompleted();
                } else if (isCanceled) {
                    listener.onExportFailed(17);
                } else {
                    listener.onExportFailed(7);
                }
            }
        }
    }

    @Override
    public void cancel() {
        // The flag is set first so that an export which has not reached merge yet sees it at
        // either check.
        isCanceled = true;
        synchronized (this) {
            MCMediaMerger currentMerger = mCurrentMerger;
            mCurrentMerger = null;
            if (currentMerger != null) {
                currentMerger.cancel();
            }
        }
    }
}
