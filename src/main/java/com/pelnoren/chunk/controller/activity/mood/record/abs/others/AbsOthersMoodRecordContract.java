package com.pelnoren.chunk.controller.activity.mood.record.abs.others;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordProportion;
import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordPresenter;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodMvDownManager;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.mv.MvConfigResDataEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.VideoSameStyleEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusCharacterModule;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordEngineInitialSucceedParams;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordStartParams;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordStopParams;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoFilterEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectResourceEntity;
import com.mc.videokit.kit.widget.MCVideoView;

import java.io.File;

/**
 * Contract for the "others" recording flow: audio and video mode switching, filters, countdown
 * control, MV resource checking and the engine callbacks.
 */
public interface AbsOthersMoodRecordContract extends AbsMoodRecordContract {

    /**
     * MVP模式
     * 视图
     */
    interface IView extends AbsMoodRecordContract.IView {

        /**
         * 收到切换到音频模式指令
         */
        void onReceivedChange2AudioMode();

        /**
         * 收到切换到视频模式指令
         *
         * @param bitRate          码率{bps单位}
         * @param fps              帧率
         * @param keyFrameInterval 关键帧间隔
         * @param backCamera       是否后置摄像头
         */
        void onReceivedChange2VideoMode(long bitRate, int fps, int keyFrameInterval, boolean backCamera);

        /**
         * 收到准备下载资源
         */
        void onReceivedResourceDownloadStarted();

        /**
         * 收到资源下载进度已更新
         *
         * @param progress 下载进度
         */
        void onReceivedResourceDownloadProgressUpdated(float progress);

        /**
         * 收到资源下载成功
         */
        void onReceivedResourceDownloadSucceed();

        /**
         * 收到显示普通录制倒计时指令
         *
         * @param countDownCallback 录制倒计时完成监听器
         * @param clickDismiss      点击是否关闭
         */
        void onReceivedShowNormalRecordTimeCountDownDialogInstructions(Runnable countDownCallback, boolean clickDismiss);

        /**
         * 收到关闭普通录制倒计时指令
         */
        void onReceivedDismissNormalRecordTimeCountDownDialogInstructions();

        /**
         * 收到滤镜已选择指令
         *
         * @param filter 滤镜对象
         */
        void onReceivedSelectingFilterChanged(MoodVideoFilterEntity filter);

        /**
         * Resumes a countdown that was paused; no effect when no countdown is showing.
         */
        void onReceivedResumeTimeCountDown();//恢复倒计时

        /**
         * Pauses the running countdown without dismissing it.
         */
        void onReceivedPauseTimeCountDown();//暂停倒计时
    }

    /**
     * MVP模式
     * 主控
     */
    abstract class IPresenter<V extends IView, M extends IModel> extends AbsMoodRecordPresenter<V, M> {

        /**
         * 打开视频录制
         *
         * @param isGif 是否静态
         */
        public abstract void openVideoRecord(boolean isGif);

        /**
         * 关闭视频录制
         */
        public abstract void closeVideoRecord();

        /**
         * 切换到前一个滤镜
         */
        public abstract void preFilter();

        /**
         * 切换到下一个滤镜
         */
        public abstract void nextFilter();

        /**
         * 打开录屏滤镜控制器
         */
        public abstract void openVideoFilterControl();

        /**
         * 打开美脸控制器，用于开启美颜、美型美肌
         */
        public abstract void openVideoBeautyFaceControl();

        /**
         * 打开贴纸控制器，用于开启贴纸功能
         */
        public abstract void openFaceStickerControl();

        /**
         * 切换摄像头
         */
        public abstract void switchCamera();

        /**
         * 绑定视频预览控件
         *
         * @param v 视频预览控件
         */
        public abstract void bindVideoView(MCVideoView v, long duration);
    }

    /**
     * MVP模式
     * 模型
     */
    interface IModel extends AbsMoodRecordContract.IModel {

        /**
         * 获取提供配置成功的录制比例
         *
         * @return 比例对象
         */
        MoodRecordProportion[] provideProportions();

        /**
         * Volume used by the preview media player.
         */
        float providePreviewMediaPlayerVolume();

        void config(boolean songWork, int proportionIndex, int scrollType);

        /**
         * Initialises the audio recording engine; the outcome arrives through
         * RecordEngineSubscriber.onRecordEngineInitSucceed or onRecordEngineInitFailed.
         */
        void initRecordModule(Context context, boolean isMute, long maxRecordTime, File responseDir, MoodScriptDetailEntity script
                , MoodMusicEntity accompany, String lyric, File mvOutMovFile,
                              int recordBitRate, int muxChannel, int muxEncoderBps, int accompanyW, int accompanyH,
                              int videoFps, NewLyricInfo lyricInfo, boolean isOpenYZ, boolean ecEnabled, boolean songsEcConfig, ChorusCharacterModule chorusModuleEntity);

        /**
         * 初始化视频录制模块
         *
         * @param activity       Activity实例
         * @param videoRecordMax 视频录制时长{单位:毫秒}
         * @param w              视频宽度
         * @param h              视频高度
         * @param didNeedFlipBit 是否镜像处理
         * @param frontFlipBit   是否镜像前置处理
         * @param outputFile     输出文件
         */
        void initVideoRecordModule(Activity activity, long videoRecordMax, int w, int h, boolean didNeedFlipBit, boolean frontFlipBit, File outputFile);

        /**
         * 释放录制模块
         */
        void releaseRecordModule();

        /**
         * 释放视频录制模块
         */
        void releaseVideoRecordModule();

        /**
         * 订阅引擎回调
         *
         * @param subscriber 订阅者
         * @return 订阅对象
         */
        Subscription subscribeRecordEngine(RecordEngineSubscriber subscriber);

        /**
         * 开始录制
         *
         * @param targetLooper        回调线程
         * @param initialSucceeParams 录制准备参数
         * @param nativeRecordOut     native-层-录制结果
         * @param notifyStartLine     起始歌词行
         * @param notifyEndLine       结束歌词行
         */
        void recordStart(Looper targetLooper, OthersMoodRecordEngineInitialSucceedParams initialSucceeParams, File nativeRecordOut, int notifyStartLine, int notifyEndLine);

        /**
         * 录制结束
         *
         * @param progress 起始进度
         * @param resued   true:完全停止/false:存在下次唤醒重复利用
         */
        void recordStop(int progress, boolean resued);

        /**
         * 录制暂停
         */
        void recordPause();

        /**
         * 录制继续
         *
         * @param progress   录制完成进度
         * @param notifyFrom 起始歌词行
         * @param notifyTo   结束歌词行
         */
        void recordResume(int progress, int notifyFrom, int notifyTo);

        /**
         * 提供录制的视频预合成特效复合对象
         *
         * @return 视频预合成复合对象
         */
        MoodVideoPreassemblingEffectResourceEntity[] provideRecordedPreassemblingEffect();

        /**
         * 提供录制的视频预合成特效编号集合
         *
         * @return 视频预合成编号复合对象
         */
        int[] provideRecordedPreassemblingEffectIds();

        /**
         * 记录使用预合成特效
         *
         * @param effect 特效对象
         */
        void recordUsedPreassemblingEffect(MoodVideoPreassemblingEffectResourceEntity effect);

        /**
         * 清除预合成特效记录
         */
        void clearPreassemblingEffectRecord();

        /**
         * 校验多个MV资源
         *
         * @param combinationOutputMp4Parent 输出视频父目录
         */
        void checkMvRes(FragmentActivity context, File combinationOutputMp4Parent, MvConfigCheckCallback checkCallback, MoodMvDownManager.OnDownloadCallBack onDownloadCallBack);


        /**
         * Callbacks from the "others" recording engine; unlike the chorus version,
         * onRecordLineScore has no index argument, and there are separate callbacks for the sung
         * lyric line and voice detection.
         */
        interface RecordEngineSubscriber {

            /**
             * 录制引擎已成功初始化
             *
             * @param initialSucceeParams 初始化成功参数对象
             */
            void onRecordEngineInitSucceed(OthersMoodRecordEngineInitialSucceedParams initialSucceeParams);

            /**
             * 录制引擎初始化失败
             *
             * @param code 业务编号
             */
            void onRecordEngineInitFailed(long code);

            /**
             * 录制引擎已释放
             *
             * @param code 业务编号
             */
            void onRecordEngineReleased(long code);

            /**
             * 录制已开始
             *
             * @param startParams 开始时录制参数对象
             */
            void onRecordStarted(OthersMoodRecordStartParams startParams);

            /**
             * 录制已停止
             *
             * @param stopParams        结束时录制参数对象
             * @param nativeRecordSpeed 录制Native层耗时{单位:毫秒}
             */
            void onRecordStopped(OthersMoodRecordStopParams stopParams, int nativeRecordSpeed);

            /**
             * 录制已暂停,仅通知UI层做对应的UI操作
             *
             * @param progress 当前进度
             */
            void onRecordPaused(int progress);

            /**
             * 录制已继续，仅通知UI层做对应的UI操作
             *
             * @param progress 当前进度
             */
            void onRecordResumed(int progress, int i);

            /**
             * 录制请求停止，仅通知UI层做对应的UI操作
             *
             * @param progress 当前进度
             */
            void onRecordRequestStop(int progress);

            /**
             * 非录制期间进度界面刷新
             *
             * @param duration 当前歌曲长度
             * @param progress 当前播放进度
             */
            void onRecordProgressWithoutSkipTimeUpdated(long duration, int progress, boolean startRecordModule);

            /**
             * 界面刷新引擎进度
             *
             * @param progress         录制进度
             * @param scheduleNow 完全停止
             */
            void onRecordProgressUpdated(int progress, boolean scheduleNow);

            /**
             * 对应歌曲/伴唱音频播放进度
             *
             * @param progress 当前进度
             */
            void onRecordAccompanyProgressUpdated(int progress);

            /**
             * 录制歌词唱到的行数更新
             *
             * @param phonemeNum 音素数
             * @param rowNum     对应行
             */
            void onRecordLineCountUpdated(long phonemeNum, int rowNum, int index);

            /**
             * 动态得分
             *
             * @param score       总分
             * @param pitchScore  音准
             * @param volumeScore 音量
             * @param count       对应统计值，比如现在是第几个音素数
             * @param isScore     是否是得分了
             */
            void onRecordPointScore(float score, float pitchScore, float volumeScore, int count, boolean isScore);

            /**
             * 技能分数得分
             *
             * @param score 总分
             * @param line  当前行角标
             */
            void onRecordSkillScore(int score, int line);

            /**
             * 当前行的总分
             *
             * @param score 总分
             * @param count 累计值
             * @param row   当前行角标
             */
            void onRecordLineScore(MoodConfig.RecordLineScore score, int count, int row);

            /**
             * 当前使用技能的次数
             *
             * @param score 使用的技能
             * @param count 使用的次数
             */
            void onRecordSkillCount(MoodConfig.RecordSingSkill score, int count);

            /**
             * 当前唱到第几行
             *
             * @param line 所在行
             */
            void onRecordSingedLyricLine(int line);

            /**
             * 录制人声识别回调
             *
             * @param line       对应行
             * @param identified 是否识别到人声
             */
            void onRecordIdentificationVoice(int line, boolean identified);

            /**
             * 视频录制引擎已成功初始化
             *
             * @param console      控制台
             * @param delayTime    延迟打开时间{单位:毫秒}
             * @param isArgbFormat 是否Argb格式视频源
             * @param videoSourceW 视频源宽度
             * @param videoSourceH 视频源高度
             */
            void onVideoRecordEngineInitialSucceed(MoodRecordVideoConsole console, long delayTime, boolean isArgbFormat, int videoSourceW, int videoSourceH);

            /**
             * 视频录制引擎初始化失败
             *
             * @param failedCode 失败编号
             * @param delayTime  延迟打开时间{单位:毫秒}
             * @param next       是否允许重试
             */
            void onVideoRecordEngineInitialFailed(int failedCode, long delayTime, boolean next);

            /**
             * 视频录制引擎打开视频源成功
             *
             * @param delayTime    延迟打开时间{单位:毫秒}
             * @param videoSourceW 视频源宽度
             * @param videoSourceH 视频源高度
             */
            void onVideoRecordEngineOpenVideoSourceSucceed(long delayTime, int videoSourceW, int videoSourceH);

            /**
             * 视频录制引擎打开视频源失败
             *
             * @param delayTime 延迟打开时间{单位:毫秒}
             */
            void onVideoRecordEngineOpenVideoSourceFailed(long delayTime);

            /**
             * 视频录制引擎停止（预期停止）
             *
             * @param delayTime 延迟打开时间{单位:毫秒}
             */
            void onVideoRecordEngineExpectedStopped(long delayTime);
        }

        /**
         * MV配置检测回调
         */
        interface MvConfigCheckCallback {

            /**
             * 磁盘大小不足提示
             */
            void onDiskSizeFullHint();

            /**
             * 开始检测
             *
             * @param checkProgress 检测进度
             */
            void onCheckStart(float checkProgress);

            /**
             * 检测成功
             *
             * @param mvPackResources MV配置资源对象
             */
            void onCheckSucceed(MvConfigResDataEntity mvPackResources);

            /**
             * 检测失败
             */
            void onCheckFailed();
        }

        /**
         * 同款视频预合成特效下载回调
         */
        interface SameStylePreassemblingEffectDownloadCallback {

            /**
             * 下载成功
             *
             * @param sameStyleEntity 同款视频对象
             */
            void onDownloadSucceed(VideoSameStyleEntity sameStyleEntity);

            /**
             * 下载失败
             *
             * @param sameStyleEntity 同款视频对象
             */
            void onDownloadFailed(VideoSameStyleEntity sameStyleEntity);
        }

        /**
         * 预合成特效请求回调
         */
        interface PreassemblingEffectRequestCallback {

            /**
             * 请求成功
             *
             * @param resources 视频预合成特效对象
             */
            void onSucceed(MoodVideoPreassemblingEffectResourceEntity resources);

            /**
             * 请求失败
             *
             * @param failedCode 失败状态码
             * @param msg        失败原因
             */
            void onFailed(int failedCode, String msg);
        }


        /**
         * 绑定视频预览控件
         *
         * @param v 视频预览控件
         */
        void bindVideoView(MCVideoView v);

        /**
         * 解绑视频预览控件
         *
         * @param v 视频预览控件
         */
        void unbindVideoView(MCVideoView v);
    }
}
