/*
 * Builds a video through the MK rendering classes. A constructor picks the MKRender for a video, a
 * GIF or an ordered picture list, and wraps it in an MKExporter. configVideoParams must succeed
 * before export runs; otherwise export reports 6. Overlay layers, image animations and fade
 * animations are gathered in begin, add and end batches: begin opens a list, the add calls append
 * to it, and end passes a non-empty list to the render and closes the batch. Add calls made with
 * no batch open are dropped, except addSticker and the three-argument addImage, which go straight
 * to the render. export runs asynchronously and reports through the listener, and cancel asks a
 * running MKExporter to stop. Two nested MKRender subclasses assemble ffmpeg command lines.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.export.core.video;

import android.content.Context;

import com.mc.mediakit.render.MKExporter;
import com.mc.mediakit.render.MKGifRender;
import com.mc.mediakit.render.MKImagesRender;
import com.mc.mediakit.render.MKRender;
import com.mc.mediakit.render.MKRenderFadeAnimate;
import com.mc.mediakit.render.MKRenderImageAnimate;
import com.mc.mediakit.render.MKRenderLayer;
import com.mc.mediakit.render.MKVideoRender;
import com.mc.mediakit.uitls.MKCmd;
import com.mc.mediakit.uitls.MKLog;

import java.io.File;
import java.util.ArrayList;

/**
 * FFmpeg 导出工具实现
 */

public final class FFmpegVideoExporter extends AbsVideoExporter {

    /**
     * The render receives every setting, layer and animation; mExporter only runs it.
     */
    private final MKRender mRender;

    private final MKExporter mExporter;

    /**
     * Open-batch list, non-null only between a begin call and its matching end call; the two
     * animation lists below follow the same rule.
     */
    private ArrayList<MKRenderLayer> mImageLayers;

    private ArrayList<MKRenderImageAnimate> mAnimates;

    private ArrayList<MKRenderFadeAnimate> mFadeAnimates;

    /**
     * Set only by a successful configVideoParams; export refuses to start without it.
     */
    private boolean paramsConfigured;

    /**
     * Set by cancel and never cleared, so once cancelled this exporter reports 17 for any later
     * export.
     */
    private boolean isCanceled;

    /**
     * True from the start of export until the completion callback; cancel only calls mExporter
     * while it is set.
     */
    private boolean isRunning;

    /**
     * 构造函数 MKVideoRender
     *
     * @param path      视频文件路径 或者是 GIF 文件路径 都可以
     * @param isRawVideo 底层渲染架构选择
     *                  使用 MKVideoRender      input to filter to encode to output
     *                  使用 MKVideoTrackRender input to output
     * @param isVideo   是否为视频，如果为false则代表GIF
     * @see MKVideoRender
     * @see MKGifRender
     */
    public FFmpegVideoExporter(String path, boolean isVideo, boolean isRawVideo) {

        // 判断路径所对应内容是否为视频，则使用视频渲染
        if (isVideo) {
            // Arguments arrive as (path, isVideo, isRawVideo). A raw video gets MKVideoRender;
            // otherwise MKVideoTrackRender is used, whose setup copies the video stream without
            // re-encoding.
            if (isRawVideo) {
                mRender = new MKVideoRender();
                ((MKVideoRender) mRender).setVideoPath(path);
            } else {
                mRender = new MKVideoTrackRender();
                ((MKVideoTrackRender) mRender).setVideoPath(path);
            }
 
        }
        else { // 否则则代表GIF，进行渲染
            // Any path with isVideo false is treated as a GIF, and isRawVideo is ignored.
            mRender = new MKGifRender();
            ((MKGifRender) mRender).setGifPath(path);
        }

        // 构建导出工具
        mExporter = new MKExporter(mRender);
    }

    /**
     * 构造函数 MKImagesRender
     *
     * @param originalPictures 需要导出的图片组，需要注意的是 数组必须要 有序
     */
    public FFmpegVideoExporter(File[] originalPictures) {
        mRender = new MKImagesRender();

        ArrayList<String> pictures = new ArrayList<>();
        // A null or empty array gives an empty list; null entries and files that do not exist are
        // skipped, and the rest keep their order as absolute paths.
        if (originalPictures != null && originalPictures.length > 0) {
            for (File file : originalPictures) {
                if (file != null && file.exists()) {
                    pictures.add(file.getAbsolutePath());
                }
            }
        }
        ((MKImagesRender) mRender).setImagePaths(pictures);

        // 构建导出工具
        mExporter = new MKExporter(mRender);
    }

    /**
     * 配置视频导出参数
     */
    public int configVideoParams(File outputVideoFile, int width, int height, int durationMs
            , File audioFile, File workDir) {

        // Returns 5 before touching the render when either check fails, so paramsConfigured stays
        // false.
        if (!checkFileAvailable(outputVideoFile)) return 5;
        if (!checkFolderAvailable(workDir)) return 5;

        mRender.setWorkDir(workDir.getAbsolutePath());
        // 配置初始参数
        mRender.setSize(width, height);
        if (audioFile != null) {
            mRender.setAudioPath(audioFile.getAbsolutePath());
        }
        // 设置输出路径
        mRender.setOutpath(outputVideoFile.getAbsolutePath());
        // 配置输出视频时长
        mRender.setDuration(durationMs / 1000F);

        paramsConfigured = true;

        return 0;
    }
 
    /**
     * 开始添加贴纸
     */
    public void beginAddLayers() {

        // A new begin replaces the list, so anything added after an earlier begin that had no
        // matching end is lost.
        mImageLayers = new ArrayList<>();
    }

    /**
     * 添加贴纸
     *
     * @param stickerTemplate 贴纸配置
     */
    public void addSticker(String stickerTemplate, float rotate, float scale, int px, int py) {

        final MKRenderLayer stickerLayers = new MKRenderLayer();
        stickerLayers.angle = rotate;
        stickerLayers.scale = scale;
        stickerLayers.px = px;
        stickerLayers.py = py;
        stickerLayers.path = stickerTemplate;
        // Each sticker reaches the render at once in its own one-element list, whether or not a
        // batch is open.
        final ArrayList<MKRenderLayer> layers = new ArrayList<>();
        layers.add(stickerLayers);
        mRender.addLayers(layers);
    }

    /**
     * 添加贴纸
     *
     * @param dialogue      台词贴纸
     * @param px            台词坐标
     * @param py            台词坐标
     * @param dialogueStart 台词开始
     * @param dialogueEnd   台词结束
     */
    public void addDialogue(String dialogue, int px, int py, int dialogueStart, int dialogueEnd) {

        MKRenderLayer dialogueLayer = new MKRenderLayer();
        dialogueLayer.px = px;
        dialogueLayer.py = py;
        dialogueLayer.path = dialogue;
        // Whole milliseconds become seconds, so 1500 and 4000 give bt 1.5 and et 4.0; with no
        // batch open the dialogue is dropped.
        dialogueLayer.bt = dialogueStart / 1000F;
        dialogueLayer.et = dialogueEnd / 1000F;
        if (mImageLayers != null) {
            mImageLayers.add(dialogueLayer);
        }
    }

    /**
     * 添加自动识别区域贴纸
     *
     * @param sticker 自动识别区域贴纸
     * @param px      自动识别区域贴纸坐标
     * @param py      自动识别区域贴纸坐标
     */
    public void addImage(String sticker, int px, int py) {
        MKRenderLayer roleLayer = new MKRenderLayer();
        roleLayer.px = px;
        roleLayer.py = py;
        roleLayer.path = sticker;
        // This overload joins the open batch if there is one; otherwise it adds the layer
        // directly to the render.
        if (mImageLayers != null) {
            mImageLayers.add(roleLayer);
            return;
        }

        ArrayList<MKRenderLayer> layers = new ArrayList<>();
        layers.add(roleLayer);
        mRender.addLayers(layers);
    }

    /**
     * 添加自动识别区域贴纸
     *
     * @param sticker 自动识别区域贴纸
     * @param px      自动识别区域贴纸坐标
     * @param py      自动识别区域贴纸坐标
     */
    public void addImage(String sticker, int px, int py, int stickerStart, int stickerEnd) {
        MKRenderLayer roleLayer = new MKRenderLayer();
        roleLayer.px = px;
        roleLayer.py = py;
        roleLayer.path = sticker;
        roleLayer.bt = stickerStart / 1000F;
        roleLayer.et = stickerEnd / 1000F;

        // Dropped when no batch is open, unlike the three-argument overload.
        if (mImageLayers != null) {
            mImageLayers.add(roleLayer);
        }
    }

    /**
     * 添加自动识别区域贴纸
     *
     * @param sticker 自动识别区域贴纸
     * @param px      自动识别区域贴纸坐标
     * @param py      自动识别区域贴纸坐标
     */
    public void addImage(String sticker, int px, int py, float stickerStart, float stickerEnd) {
        MKRenderLayer roleLayer = new MKRenderLayer();
        roleLayer.px = px;
        roleLayer.py = py;
        roleLayer.path = sticker;
        // Unlike the int overload, start and end are stored without division, so 1.5 here matches
        // 1500 there.
        roleLayer.bt = stickerStart;
        roleLayer.et = stickerEnd;

        if (mImageLayers != null) {
            mImageLayers.add(roleLayer);
        }
    }

    /**
     * 添加自动识别区域贴纸
     */
    public void endAddLayers() {
        // 累加待渲染区域
        final ArrayList<MKRenderLayer> layers = mImageLayers;
        // The field is cleared first so that adds after this point fall outside any batch; a
        // missing or empty batch adds nothing to the render.
        mImageLayers = null;

        if (layers != null && layers.size() > 0) {
            mRender.addLayers(layers);
        }
    }


    /**
     * 开始添加自动识别区域动画
     */
    public void beginAddAnimation() {

        // Replaces any animation list that was never flushed.
        mAnimates = new ArrayList<>();
    }

 
    /**
     * 添加自动识别区域动画
     *
     * @param templateTxt 自动识别区域模版
     * @param files       动画素材列表
     * @param duration    片段总时长 ms
     * @param px          左上角坐标 x
     * @param py          左上角坐标 y
     * @param sx          x轴拉伸系数
     * @param sy          y轴拉伸系数
     */
    public void addAnimation(String templateTxt, ArrayList<String> files, int duration
            , int px, int py, float sx, float sy, ArrayList<Float> imageAnimateSortedTime) {

        // This overload also sets ptFile and the stretch factors sx and sy, which the shorter
        // overload leaves unset.
        final MKRenderImageAnimate imageAnimate = new MKRenderImageAnimate();
        imageAnimate.ptFile = templateTxt;
        imageAnimate.files = files;
        imageAnimate.duration = duration / 1000F;
        imageAnimate.px = px;
        imageAnimate.py = py;
        imageAnimate.sx = sx;
        imageAnimate.sy = sy;
        imageAnimate.times = imageAnimateSortedTime;

        if (mAnimates != null) {
            mAnimates.add(imageAnimate);
        }
    }

    /**
     * 添加自动识别区域动画
     *
     * @param files    动画素材列表
     * @param duration 片段总时长 ms
     * @param px       左上角坐标 x
     * @param py       左上角坐标 y
     */
    public void addAnimation(ArrayList<String> files, int duration, int px, int py, ArrayList<Float> imageAnimateSortedTime) {

        final MKRenderImageAnimate imageAnimate = new MKRenderImageAnimate();
        imageAnimate.files = files;
        imageAnimate.duration = duration / 1000F;
        imageAnimate.px = px;
        imageAnimate.py = py;
        imageAnimate.times = imageAnimateSortedTime;

        if (mAnimates != null) {
            mAnimates.add(imageAnimate);
        }
    }

    /**
     * 添加自动识别区域动画
     */
    public void endAddAnimation() {
        ArrayList<MKRenderImageAnimate> animates = mAnimates;
        mAnimates = null;
        // Same flush rule as endAddLayers: the field is cleared first and empty lists are not
        // forwarded.
        if (animates != null && animates.size() > 0) {
            mRender.addImageAnimates(animates);
        }
    }


    /**
     * 开始添加淡入淡出动画
     */
    public void beginAddFadeAnimation() {

        mFadeAnimates = new ArrayList<>();
    }

    /**
     * 添加淡入淡出动画
     *
     * @param templateTxt   淡入淡出模版
     * @param start         淡入淡出开始时间
     * @param end           淡入淡出结束时间
     * @param fi            淡入时长
     * @param fo            淡出时长
     */
    public void addFadeAnimation(String templateTxt, int px, int py, long start, long end, long fi, long fo) {

        MKRenderFadeAnimate animate = new MKRenderFadeAnimate();
        animate.file = templateTxt;
        animate.px = px;
        animate.py = py;
        // All four values go from milliseconds to seconds; start 2000 and fi 300 give bt 2.0 and
        // fi 0.3.
        animate.bt = start / 1000F;
        animate.et = end / 1000F;
        animate.fi = fi / 1000F;
        animate.fo = fo / 1000F;

        if (mFadeAnimates != null) {
            mFadeAnimates.add(animate);
        }
    }

    /**
     * 添加淡入淡出动画
     */
    public void endAddFadeAnimation() {
        ArrayList<MKRenderFadeAnimate> animates = mFadeAnimates;
        mFadeAnimates = null;
        if (animates != null && animates.size() > 0) {
            mRender.addFadeAnimates(animates);
        }
    }

    @Override
    public void export(Context context, final VideoExporterListener listener) {

        // The checks run in this order, so an unconfigured exporter reports 6 even after cancel
        // and a cancelled one reports 17; neither case starts the exporter.
        if (!paramsConfigured) {
            listener.onExportFailed(6);
        } else if (isCanceled) {
            listener.onExportFailed(17);
        } else {
            // logEnable is set on the MKLog class, so turning it off reaches beyond this exporter.
            MKLog.logEnable = false;
            // Set before exportAsync so that a cancel made while the export runs reaches
            // mExporter.
            isRunning = true;
            mExporter.exportAsync(new MKExporter.MKExportCallback() {
                @Override
                public void exportProgress(float progress) {
                    if (listener != null) {
                        listener.onExportProgressChanged(progress);
                    }
                }

                @Override
                public void exportComplete(int code) {
                    isRunning = false;

                    // Code 0 means completion; any other code reports 17 if cancel was called and
                    // 7 otherwise.
                    if (listener != null) {
                        switch (code) {
                            case 0:
                                listener.onExportCompleted();
                                break;
                            default:
                                if (isCanceled) {
                                    listener.onExportFailed(17);
                                }else {
                                    listener.onExportFailed(7);
                                }
                                break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void cancel() {
        isCanceled = true;
        // Before export starts only the flag is set, and export then reports 17 without running;
        // after completion isRunning is false and mExporter is not called.
        if (isRunning) {
            mExporter.cancel();
        }
    }

    /*========== 视频渲染工具 ==========*/

    /**
     * 不经过 编码 与 解码 的最为接近原视频的视频处理器
     *
     */
    public static final class MKVideoTrackRender extends MKRender {

        /**
         * Null until setVideoPath is called; setup then adds no command of its own.
         */
        private String mPath = null;

        public void setVideoPath(String path) {
            mPath = path;
        }

        @Override
        public void setup() {
            super.setup();

            // With a path, one ffmpeg command reads mPath, drops audio with -an, copies the video
            // stream with -vcodec copy and overwrites the output with -y, and then buildLayerCmd
            // is called.
            if (mPath == null) return;

            // 参数: "-i input.mp4 -an -vcodec copy -y output.mp4"
            mCMDs.add(new MKCmd().add("-i").add(mPath).add("-an -vcodec copy").add("-y")
                    .add(outputPath()).setCostRight(1.0F));

            // 构建贴图动画
            buildLayerCmd();
        }
    }

    /**
     * 先按参数剪裁视频, 再缩放到输出尺寸
     *
     */
    public static final class MKVideoCropRender extends MKRender {

        private String mPath = null;

        /**
         * Crop rectangle in source pixels as width, height and top-left x and y; all are 0 until
         * setCropParams is called.
         */
        private int clipWidth;
        private int clipHeight;
        private int clipX;
        private int clipY;

        public void setVideoPath(String path) {
            mPath = path;
        }

        public void setCropParams(int clipWidth, int clipHeight, int clipX, int clipY) {
            this.clipWidth = clipWidth;
            this.clipHeight = clipHeight;
            this.clipX = clipX;
            this.clipY = clipY;
        }

        @Override
        public void setup() {
            super.setup();

            if (mPath == null) return;
            final String outputPath = outputPath();

            // The first pass applies ffmpeg crop=w:h:x:y, so setCropParams(720, 720, 0, 280) keeps
            // a 720-pixel square starting 280 pixels down; -strict -2 lets ffmpeg use experimental
            // encoders.
            mCMDs.add(new MKCmd()
                    .add("-i").add(mPath).add("-strict -2 -vf")
                    .add("crop=" + clipWidth + ":" + clipHeight + ":" + clipX + ":" + clipY)
                    .add(outputPath).setCostRight(1.0F));

            // The second pass reads the cropped file and scales it to the render's mWidth x
            // mHeight.
            mCMDs.add(new MKCmd()
                    .add("-i").add(outputPath).add("-vf")
                    .add("scale=" + mWidth + ":" + mHeight)
                    .add(outputPath()).setCostRight(1.0F));
        }
    }
}
