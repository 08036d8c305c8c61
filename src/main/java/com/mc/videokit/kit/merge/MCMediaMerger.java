/*
 * Renders a video from one image or video source, optionally drawn through a sticker filter
 * pipeline, and can mix an audio file into the result. init builds the frame source, the pipeline,
 * the progress handler and the EGL context, then stores the params. merge runs synchronously: it
 * binds an encoding consumer and renders frames with renderFrames or renderStream; when audio is
 * set, it then mixes the temporary silent video with the audio into the final output. release
 * undoes init so init can be called again. All three work under lock, while cancel only sets a
 * volatile flag that the render loops and the mixer callback poll.
 */
package com.mc.videokit.kit.merge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mc.egl.EglCore;
import com.mc.render.filter.FilterRenderer;
import com.mc.frame.FrameSource;
import com.mc.handler.HandlerWrapper;
import com.mc.image.ImageFrameProducer;
import com.mc.image.VideoImageProducer;
import com.mc.marker.MarkerTag;
import com.mc.metadata.TrackInfo;
import com.mc.mixer.MediaMixer;
import com.mc.mixer2.Mixer;
import com.mc.probe.MediaProbe;
import com.mc.render5.Decoder;
import com.mc.render5.Pipeline;
import com.mc.render5.BaseRenderer;
import com.mc.render5.SimpleRenderDispatcher;
import com.mc.task.RenderTask;
import com.mc.texture4.VideoTextureElement;
import com.mc.track.TrackState;
import com.mc.producer2.VideoFileProducer;
import com.mc.videokit.kit.merge.callback.MCMediaMergerCallback;
import com.mc.videokit.kit.merge.param.MCMediaMergerInitialParams;
import com.mc.videokit.utils.MCLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 函 数 名：MCMediaMerger
 * 类型：工具类
 * 功 能：素材合成工具类，可以将图片或视频当做视频画面合成，同时可以设置每帧的图片贴纸增加视频效果，并可混合音频。
 */
public final class MCMediaMerger {

    /**
     * init, merge and release hold this lock for their whole body, so a release from another
     * thread waits until a running merge returns; cancel does not take it, which lets it stop a
     * running merge.
     */
    public final ReentrantLock lock = new ReentrantLock();

    public MCMediaMergerInitialParams params;  // 保存有初始化后记录的参数

    /**
     * Volatile because cancel() writes it from another thread while the loops in merge read it;
     * merge resets it to false when it starts, so a cancel made before merge is lost.
     */
    public volatile boolean canceled;  // 当前是否已取消
    public final SimpleRenderDispatcher<TrackState> renderer = new SimpleRenderDispatcher<>();
    public EglCore encoder;  // EGL环境
    /**
     * init sets this to a VideoFileProducer for a video element, or to an ImageFrameProducer
     * otherwise; merge picks renderStream or renderFrames from its type.
     */
    public Decoder<TrackState> frameSource;  // 提供每帧内容的帧源，由图片或视频转换得到
    /**
     * Carries progress posts to the MergeProgressHandler installed by init; every post in this
     * class uses code 1, the code that handler treats as progress.
     */
    public final HandlerWrapper progressNotifier = new HandlerWrapper();

    /**
     * 作 用：帧合成任务回调进度Handler。
     * 函 数：MergeProgressHandler
     * 输入值：
     * 返回值：
     * 备 注：
     **/
    public static class MergeProgressHandler extends Handler {

        /**
         * Held weakly so the handler does not keep the callback alive; once the callback is
         * collected, progress messages are dropped without error.
         */
        public final WeakReference<MCMediaMergerCallback> callbackRef;  // 回调对象

        public MergeProgressHandler(Looper looper, MCMediaMergerCallback callback) {
            super(looper);

            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void handleMessage(Message message) {
            MCMediaMergerCallback callback = callbackRef.get();
            if (callback == null) {
                return;
            }
            // obj is unboxed as a Float, matching the float values posted with code 1.
            if (message.what == 1) {  // 合成进度回调
                callback.onMergeProgress((Float) message.obj);
            }
        }
    }

    /**
     * 作 用：渲染合成任务的画面帧。
     * 函 数：renderFrames
     * 输入值：
     * 返回值：是否渲染成功
     * 备 注：
     **/
    public final boolean renderFrames(RenderTask source, float progressComposePercent, long ns, long endNs, MCMediaMergerInitialParams initialParams) {
        // Steps a time cursor from ns to endNs in fixed frame intervals, setting the cursor on the
        // task and rendering one frame per step. It returns false on the first failed render or
        // when it sees a cancel, and true once the cursor passes endNs. Progress is ns / endNs
        // scaled by progressComposePercent, posted no more often than
        // callbackIntervalMilliseconds.
        final boolean hasCallback = initialParams.callback != null;
        final long callbackInterval = initialParams.callbackIntervalMilliseconds;
        long lastCallbackTime = 0L;
        // Nanoseconds per frame, rounded: at a frameRate of 30, 1e9 / 30 = 33333333.3, and adding
        // 0.5 then truncating gives 33333333.
        final long frameInterval = (long)(1000000000f / initialParams.frameRate + 0.5f);
        boolean succeed = true;

        // The end is inclusive: for a 1000 ms duration at 30 fps, endNs is 1000000000 and frames
        // go out from 0 up to 30 × 33333333 = 999999990, which is 31 frames.
        while (ns <= endNs) {
            // The task renders its content for this time, so the time must be set before
            // renderFrame.
            source.startTime = ns;
            long exportFrameNs = renderer.renderFrame();
            // A negative frame time is a render error here, unlike in renderStream, where it marks
            // the end of the stream.
            if (exportFrameNs < 0L) {
                MCLogger.e("MCMediaMerger", "merge failed because do render failed.");
                succeed = false;
                break;
            }
            if (hasCallback) {  // 有进度回调
                long nowTime = System.currentTimeMillis();
                long progressCost = nowTime - lastCallbackTime;
                // lastCallbackTime starts at 0, so the first frame posts at once and later posts
                // wait for the interval; for example, percent 0.98 at ns 500000000 of endNs
                // 1000000000 posts 0.49.
                if (progressCost >= callbackInterval) {
                    progressNotifier.post(1, ns * 1f / endNs * progressComposePercent);  // 更新进度
                    lastCallbackTime = nowTime;  // 替换记录的时间
                }
            }
            // The flag is checked after the frame is rendered, so a cancel takes effect within one
            // frame and that frame is still rendered.
            if (canceled) {  // 已经取消
                MCLogger.e("MCMediaMerger", "merge canceled.");
                succeed = false;
                break;
            }

            ns += frameInterval;
        }

        return succeed;
    }

    /**
     * 作 用：构造函数。
     * 函 数：MCMediaMerger
     * 输入值：
     * 返回值：
     * 备 注：
     **/
    public MCMediaMerger() { }

    /**
     * 作 用：初始化，该函数必须在合成任务开始前调用。
     * 函 数：init
     * 输入值：initialParams - 素材合成初始化参数
     * 返回值：是否初始化成功，0为成功，其他值参考MCMediaMergerErrorCode
     * 备 注：
     **/
    public int init(MCMediaMergerInitialParams initialParams) {
        // Validates the params, then builds the frame source, the optional sticker pipeline, the
        // progress handler and the EGL context; params is stored only on success, so a rejected
        // init leaves the merger uninitialised.
        int result = MCMediaMergerErrorCode.SUCCEED;
        MCLogger.d("MCMediaMerger", "be called init.");
        if (initialParams == null) {  // 参数为空
            result = MCMediaMergerErrorCode.INITIAL_FAILED_PARAM_IS_NULL;
            MCLogger.e("MCMediaMerger", "initial failed because param is null.");
        }
        else if (this.params != null) {  // 已经初始化过，需先释放
            result = MCMediaMergerErrorCode.INITIAL_FAILED_ALREADY_INITIALED;
            MCLogger.e("MCMediaMerger", "initial failed because current is initialed, you must call release first or waiting release finished.");
        }
        else {
            lock.lock();
            try {
                if (params == null) {
                    MCLogger.d("MCMediaMerger", "process init.");

                    // Zero or negative durations are rejected before any object is built.
                    if (initialParams.durationMilliseconds <= 0L) {  // 传入的时长未设置或异常
                        result = MCMediaMergerErrorCode.INITIAL_FAILED_DURATION_ERROR;
                        MCLogger.e("MCMediaMerger", "initial failed because duration in initial params is not more than 0.");
                    }
                    else if (initialParams.durationMilliseconds > 9223372036854L) {
                        result = MCMediaMergerErrorCode.INITIAL_FAILED_DURATION_ERROR;
                        MCLogger.e("MCMediaMerger", "initial failed because duration in initial params is to large, we can't use nanoseconds with long type.");
                    }
                    else if (initialParams.imageElement == null) {  // 素材无源
                        result = MCMediaMergerErrorCode.INITIAL_FAILED_NO_IMAGE_SOURCE;
                        MCLogger.e("MCMediaMerger", "initial failed because there is no image source.");
                    }
                    else {
                        // A video element is decoded frame by frame; any other element is drawn as
                        // a still image at the output width and height.
                        if (initialParams.imageElement instanceof VideoTextureElement) {
                            VideoTextureElement texture = (VideoTextureElement)initialParams.imageElement;
                            frameSource = new VideoFileProducer(texture.source, true);
                        }
                        else {
                            ImageFrameProducer producer = new ImageFrameProducer(initialParams.videoWidth, initialParams.videoHeight);
                            frameSource = producer;
                            producer.setElement(initialParams.imageElement);
                        }

                        MCLogger.d("MCRender", "be called init.");
                        renderer.bindProducer(frameSource);
                        // 初始化滤镜
                        List<FrameSource> stickers = initialParams.stickers;
                        // With null or empty stickers, the pipeline the renderer already has is
                        // left in place.
                        if (stickers != null && stickers.size() > 0) {
                            FrameSource[] items = new FrameSource[stickers.size()];
                            stickers.toArray(items);
                            FilterRenderer filterRenderer = new FilterRenderer(items);
                            // 绑定贴纸滤镜管线，替换并释放原有管线
                            MCLogger.d("MCRender", "be called bind pipeline.");
                            Pipeline<TrackState> currentPipeline = renderer.pipeline;
                            if (currentPipeline != filterRenderer) {
                                MCLogger.d("MCRender", "be called unbind pipeline.");
                                Pipeline<TrackState> boundPipeline = renderer.pipeline;
                                // Stops the previous pipeline, if one is bound, before it is
                                // replaced.
                                if ((boundPipeline == currentPipeline || currentPipeline == null) && boundPipeline != null) {
                                    boundPipeline.stop();
                                }
                                // The new pipeline is started here only when a consumer is already
                                // bound.
                                if (renderer.consumers.size() > 0) {
                                    filterRenderer.start();
                                }
                                renderer.pipeline = filterRenderer;
                            }
                        }
                        // Progress is delivered on callbackLooper, or on the main looper when none
                        // is given; the handler is built even when callback is null, and in that
                        // case the render loops post nothing.
                        MergeProgressHandler handler = new MergeProgressHandler(initialParams.callbackLooper != null ? initialParams.callbackLooper : Looper.getMainLooper(), initialParams.callback);
                        progressNotifier.releaseHandler(true);
                        progressNotifier.handler = handler;
                        // Passed to each MergeConsumer that merge builds; release frees it.
                        encoder = new EglCore(null, 3);

                        // Set last: a non-null params is what marks the merger as initialised for
                        // merge, release and a second init.
                        params = initialParams;
                        result = MCMediaMergerErrorCode.SUCCEED;
                    }
                }
                else {
                    result = MCMediaMergerErrorCode.INITIAL_FAILED_ALREADY_INITIALED;
                    MCLogger.e("MCMediaMerger", "initial failed because current is initialed, you must call release first or waiting release finished.");
                }
            }
            finally {
                lock.unlock();
            }
        }

        return result;
    }

    /**
     * 作 用：执行合成任务。
     * 函 数：merge
     * 输入值：
     * 返回值：合成是否成功，0为成功，其他值参考MCMediaMergerErrorCode
     * 备 注：同步执行，通过MCMediaMergerCallback回调合成进度。
     **/
    public int merge() {
        // Stays MERGE_FAILED_UNKNOWN only when an exception reaches the catch below, which logs it
        // and does not rethrow.
        int result = MCMediaMergerErrorCode.MERGE_FAILED_UNKNOWN;
        MCLogger.d("MCMediaMerger", "be called merge.");
        if (this.params == null) {
            result = MCMediaMergerErrorCode.MERGE_FAILED_NOT_INITIALED;
            MCLogger.e("MCMediaMerger", "mcMediaMerger could not merge because is not initialed. make sure has called init first.");
        }
        else {
            lock.lock();
            try {
                if (this.params == null) {
                    result = MCMediaMergerErrorCode.MERGE_FAILED_NOT_INITIALED;
                    MCLogger.e("MCMediaMerger", "mcMediaMerger could not merge because is not initialed. make sure has called init first.");
                }
                else {
                    MCLogger.d("MCMediaMerger", "process merge.");

                    // Cleared on every run, so a cancel() made before merge starts has no effect.
                    canceled = false;
                    boolean needCombineAudio = this.params.audio != null;  // 是否需要混合音频
                    // With audio, video rendering covers progress 0 to 0.98 and mixing covers the
                    // last 0.02: mixer progress 0.5 is posted as 0.98 + 0.5 × 0.02 = 0.99.
                    float mergeProgressPercent = needCombineAudio ? 0.98f : 1.0f;  // 视频合成进度，最多为音视频合并预留2%的进度
                    float combineProgressScale = needCombineAudio ? 0.02f : 0f;  // 进度缩放比例，用于处理音频需要混合的情况
                    // With audio, frames go to a silent temp_v file in workFolder, which is
                    // deleted once mixing ends, fails or is skipped; without audio they go
                    // straight to the output file.
                    File output = needCombineAudio ? new File(params.workFolder, "temp_v") : this.params.output;

                    // 初始化消费者
                    MergeConsumer.Config.Builder builder = new MergeConsumer.Config.Builder(encoder, output, params.videoWidth, params.videoHeight);
                    builder.priorSoftwareEncoder = params.priorSoftwareEncoder;
                    builder.mimeType = params.mimeType;
                    builder.colorFormat = params.frameRate;
                    builder.bitRate = params.iFrameInterval;
                    builder.bufferSize = params.bitRate;
                    MergeConsumer consumer = new MergeConsumer(new MergeConsumer.Config(builder));
                    // The consumer is bound for this run only and unbound in the finally below, so
                    // each merge binds a fresh one.
                    renderer.bindConsumer(consumer, params.videoWidth, params.videoHeight);
                    boolean succeed = false;

                    // 渲染合成画面
                    long durationNs = params.durationMilliseconds * 1000000L;
                    try {
                        // A frame source of any other type leaves succeed false, so merge reports
                        // MERGE_FAILED_CAN_NOT_RENDER.
                        if (frameSource instanceof ImageFrameProducer) {  // 渲染图片
                            succeed = renderFrames((ImageFrameProducer)frameSource, mergeProgressPercent, 0L, durationNs, params);
                        }
                        else if (frameSource instanceof VideoFileProducer) {  // 渲染视频流
                            succeed = renderStream((VideoFileProducer)frameSource, mergeProgressPercent, durationNs, params);
                        }
                    }
                    finally {
                        // Unbinding runs even if rendering throws, and a failed render with audio
                        // pending removes the silent file.
                        renderer.unbindConsumer(consumer);
                        if (!succeed && needCombineAudio) {
                            output.delete();  // 移除无声视频
                        }
                    }

                    // A snapshot of the flag; a cancel during rendering has already made succeed
                    // false, so this only catches a cancel that lands after the last frame.
                    boolean isCanceled = canceled;
                    // Mixing runs only after a complete, uncanceled render.
                    if (succeed && !isCanceled && needCombineAudio) {  // 需要混合音频
                        final boolean hasCallback = params.callback != null;
                        final long callbackInterval = params.callbackIntervalMilliseconds;

                        MediaMixer mergeHelper = new MediaMixer();
                        TrackInfo.TrackInfoBuilder infoBuilder = new TrackInfo.TrackInfoBuilder(
                                this.params.audio.getAbsolutePath(),
                                output.getAbsolutePath(),
                                this.params.output.getAbsolutePath(),
                                durationNs
                        );
                        // Throttles mixer progress the same way as the render loops; its own
                        // lastCallbackTime starts at 0, so the first mixer report posts at once.
                        infoBuilder.extras = new MarkerTag() {
                            public long lastCallbackTime;

                            @Override
                            public boolean onProgress(float progressPercentWithCurrentOperation) {
                                if (hasCallback) {  // 有进度回调
                                    long nowTime = System.currentTimeMillis();
                                    long progressCost = nowTime - lastCallbackTime;
                                    if (progressCost >= callbackInterval) {
                                        progressNotifier.post(1, mergeProgressPercent + progressPercentWithCurrentOperation * combineProgressScale);  // 更新进度
                                        lastCallbackTime = nowTime;  // 替换记录的时间
                                    }
                                }
                                // Returns false once cancel() has been called, handing the cancel
                                // to the mixer through each progress report.
                                return !canceled;
                            }
                        };
                        // A non-zero init result counts as failure: the silent file is deleted and
                        // merge reports MERGE_FAILED_CAN_NOT_RENDER.
                        if (mergeHelper.init(new TrackInfo(infoBuilder)) == 0) {
                            try {
                                // The finally releases the mixer and deletes the silent file even
                                // if mix throws; after mixing, only the cancel flag changes the
                                // outcome.
                                mergeHelper.mix();
                            }
                            finally {
                                ((Mixer) mergeHelper.mixer).release();
                                output.delete();  // 移除无声视频
                            }
                            // Read again after mixing, so a cancel during the mix turns a
                            // successful render into CANCELED.
                            isCanceled = canceled;
                            if (isCanceled) {
                                MCLogger.e("MCMediaMerger", "merge canceled.");
                            }
                        }
                        else {
                            succeed = false;
                            output.delete();  // 移除无声视频
                            MCLogger.e("MCMediaMerger", "merge failed because init mixer failed.");
                        }
                    }
                    else if (needCombineAudio) {
                        output.delete();  // 移除无声视频
                    }

                    // A success that was not canceled gives SUCCEED, a success followed by a
                    // cancel gives CANCELED (-1), and any failed render gives
                    // MERGE_FAILED_CAN_NOT_RENDER.
                    if (succeed) {
                        result = isCanceled ? MCMediaMergerErrorCode.CANCELED : MCMediaMergerErrorCode.SUCCEED;
                    }
                    else {  // 渲染失败
                        result = MCMediaMergerErrorCode.MERGE_FAILED_CAN_NOT_RENDER;
                    }
                }
            }
            catch (Exception ex) {
                MCLogger.e("MCMediaMerger", "merge failed : ", ex);
            }
            finally {
                lock.unlock();
            }
        }

        return result;
    }


    /**
     * 作 用：释放数据对象。
     * 函 数：release
     * 输入值：
     * 返回值：
     * 备 注：和初始化对应，释放后才能重新初始化。
     **/
    public void release() {
        // Clears params first, then detaches producer, pipeline and consumer, frees the progress
        // handler and the EGL context; after that, init may be called again. It takes the same
        // lock, so it waits for a running merge.
        MCLogger.d("MCMediaMerger", "be called release.");
        if (params == null) {
            MCLogger.e("MCMediaMerger", "mcMediaMerger is not initialed, are you sure want to call release?");
        }
        else {
            lock.lock();
            try {
                if (params == null) {
                    MCLogger.e("MCMediaMerger", "mcMediaMerger is not initialed, are you sure want to call release?");
                }
                else {
                    MCLogger.d("MCMediaMerger", "process release.");

                    params = null;
                    frameSource = null;
                    MCLogger.d("MCRender", "be called release.");
                    renderer.unbindProducer(null);
                    MCLogger.d("MCRender", "be called unbind pipeline.");
                    Pipeline<TrackState> pipeline = renderer.pipeline;
                    if (pipeline != null) {
                        pipeline.stop();
                    }
                    renderer.unbindConsumer((BaseRenderer<TrackState>) null);
                    progressNotifier.releaseHandler(true);
                    // The field is cleared before the context is released, so no later reader of
                    // this field gets a released EglCore.
                    EglCore encoder = this.encoder;
                    this.encoder = null;
                    if (encoder != null) {
                        encoder.release();
                    }
                }
            }
            finally {
                lock.unlock();
            }
        }
    }

    /**
     * 作 用：当前设备是否支持合成该视频格式。
     * 函 数：support
     * 输入值：assetPath - 文件路径
     * 返回值：是否支持合成该视频格式
     * 备 注：
     **/
    public static boolean support(String assetPath) {
        return MediaProbe.hasStreams(assetPath);
    }

    /**
     * 作 用：以视频为画面源渲染视频帧。
     * 函 数：renderStream
     * 输入值：progressComposePercent - 该阶段占合成任务的进度
     * 返回值：是否渲染成功
     * 备 注：
     **/
    public final boolean renderStream(VideoFileProducer producer, float progressComposePercent, long endNs, MCMediaMergerInitialParams initialParams) {
        // ns holds the time of the last frame the video produced, and stays -1 if none was
        // rendered.
        long ns = -1L;
        boolean succeed = true;
        final boolean hasCallback = initialParams.callback != null;
        final long callbackInterval = initialParams.callbackIntervalMilliseconds;
        long lastCallbackTime = 0L;

        while (true) {  // 渲染视频画面作为视频背景，完成后即结束
            long exportFrameNs = renderer.renderFrame();
            // A negative frame time means the stream is exhausted, not a failure as in
            // renderFrames.
            if (exportFrameNs < 0L) {
                break;
            }
            ns = exportFrameNs;
            if (hasCallback) {  // 有进度回调
                long nowTime = System.currentTimeMillis();
                long progressCost = nowTime - lastCallbackTime;
                if (progressCost >= callbackInterval) {
                    progressNotifier.post(1, ns * 1f / endNs * progressComposePercent);  // 更新进度
                    lastCallbackTime = nowTime;  // 替换记录的时间
                }
            }
            // After a cancel, the fill below still runs when the video stopped short of endNs;
            // renderFrames then sees the flag after one frame and returns false.
            if (canceled) {  // 已经取消
                succeed = false;
                MCLogger.e("MCMediaMerger", "merge canceled.");
                break;
            }
        }
        // For example, a 3 s video with a 5 s duration leaves ns near 3000000000, and the fill
        // renders still frames from there up to 5000000000 at the frame-rate interval.
        if (ns < endNs) {  // 视频时长不足，用图片补足剩余时长
            // 重新设置原始素材类型
            RenderTask loopSource;
            // The fill source is built fresh from the element; for a video element it is a
            // VideoImageProducer, not the decoding VideoFileProducer.
            if (initialParams.imageElement instanceof VideoTextureElement) {
                VideoTextureElement texture = (VideoTextureElement)initialParams.imageElement;
                loopSource = new VideoImageProducer(texture.source, true);
            }
            else {
                ImageFrameProducer producer2 = new ImageFrameProducer(initialParams.videoWidth, initialParams.videoHeight);
                loopSource = producer2;
                producer2.setElement(initialParams.imageElement);
            }
            // The fill producer is bound only for the fill, and the original video producer is
            // bound again afterwards, so the renderer ends with the producer that init gave it.
            renderer.bindProducer(loopSource);
            succeed = renderFrames(loopSource, progressComposePercent, ns, endNs, initialParams);
            renderer.unbindProducer(loopSource);
            renderer.bindProducer(producer);
        }

        return succeed;
    }

    /**
     * 作 用：取消合成，该函数可以在其他线程中调用，用来取消合成。
     * 函 数：cancel
     * 输入值：
     * 返回值：
     * 备 注：
     **/
    public void cancel() {
        // Only sets the flag: it neither waits nor takes the lock, so it can be called while merge
        // holds the lock.
        canceled = true;
    }
}
