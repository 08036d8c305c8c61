package com.pelnoren.chunk.controller.activity.mood.record.abs.chorus;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordProportion;
import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordPresenter;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusCharacterModule;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordEngineInitialSucceedParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordStartParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordStopParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusSingEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectResourceEntity;
import com.mc.videokit.kit.widget.MCVideoView;

import java.io.File;

/**
 * Contract for chorus recording: the view receives countdown, scoring and resource download
 * instructions, and the model owns the audio engine, the video engine and the preview binding.
 */
public interface AbsChorusMoodRecordContract extends AbsMoodRecordContract {

    /**
     * MVP模式
     * 视图
     */
    interface IView extends AbsMoodRecordContract.IView {

        /**
         * 收到关闭普通录制倒计时指令
         */
        void onReceivedDismissNormalRecordTimeCountDownDialogInstructions();

        /**
         * 收到显示普通录制倒计时指令
         *
         * @param countDownCallback 录制倒计时完成监听器
         * @param clickDismiss      点击是否关闭
         */
        void onReceivedShowNormalRecordTimeCountDownDialogInstructions(Runnable countDownCallback, boolean clickDismiss);

        /**
         * 接收点评分数设置成功
         *
         * @param lineScore 得分
         * @param starNum   星星数
         * @param counter   当前小句唱了几遍
         */
        void onReceivedRecordLineScore(MoodConfig.RecordLineScore lineScore, int starNum, int counter);

        /**
         * 接收点评分数设置成功
         *
         * @param score          得分
         * @param pitchScore     音准分数
         * @param volumeScore    音量分数
         * @param second         采点值得个数
         * @param possessSinging 是否占唱
         */
        void onReceivedRecordPointScore(float score, float pitchScore, float volumeScore, int second, boolean possessSinging);

        /**
         * 接收点评分数设置成功
         *
         * @param score    得分
         * @param starNum  星星数
         */
        void onReceivedRecordSkillScore(int score, int starNum);

        /**
         * 接收技能次数更新
         *
         * @param skillTarget 目标
         * @param skillCount  次数
         */
        void onReceivedRecordSkillCount(MoodConfig.RecordSingSkill skillTarget, int skillCount);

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
    }

    /**
     * MVP模式
     * 主控
     */
    abstract class IPresenter<V extends AbsMoodRecordContract.IView, M extends AbsMoodRecordContract.IModel> extends AbsMoodRecordPresenter<V, M> {

    }

    /**
     * MVP模式
     * 模型
     */
    interface IModel extends AbsMoodRecordContract.IModel {

        /**
         * 获取配置成功的录制比例
         *
         * @return 比例对象
         */
        MoodRecordProportion[] provideProportions();

        /**
         * 初始化视频录制模块
         *
         * @param activity   Activity实例
         * @param delayTime  摄像头初始化延迟唤醒时间{单位:毫秒}
         * @param w          视频宽度
         * @param h          视频高度
         * @param bitRate    视频码率{单位:bps}
         * @param fps        视频帧率{单位:张}
         * @param useBack    是否使用后置摄像头
         * @param filpInput  是否镜像前置摄像头
         * @param outputFile 输出文件
         */
        void initVideoRecordModule(Activity activity, long delayTime, int w, int h, int bitRate, int fps, boolean useBack, boolean filpInput, File outputFile);

        /**
         * 释放视频录制模块
         */
        void releaseVideoRecordModule();

        /**
         * Callbacks from the chorus recording engine; a subscriber receives them through
         * subscribeRecordEngine until the returned Subscription is released.
         */
        interface RecordEngineSubscriber {

            /**
             * 录制引擎已成功初始化
             *
             * @param initialSucceeParams 初始化成功参数对象
             */
            void onRecordEngineInitSucceed(ChorusMoodRecordEngineInitialSucceedParams initialSucceeParams);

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
            void onRecordStarted(ChorusMoodRecordStartParams startParams);

            /**
             * 录制已停止
             *
             * @param stopParams        结束时录制参数对象
             * @param nativeRecordSpeed 录制Native层耗时{单位:毫秒}
             */
            void onRecordStopped(ChorusMoodRecordStopParams stopParams, int nativeRecordSpeed);

            /**
             * 录制回退
             *
             * @param params 录制参数对象
             * @param word   对应字
             */
            void onRecordRollback(ChorusMoodRecordStopParams params, int word);

            /**
             * 录制人声检测小句回调
             *
             * @param stopParams 录制参数对象
             * @param line       对应行
             * @param active     是否检测到人声
             */
            void onRecordAudioVadLine(ChorusMoodRecordStopParams stopParams, int line, boolean active);

            /**
             * 录制已暂停
             *
             * @param progress 当前进度
             */
            void onRecordPaused(int progress);

            /**
             * 录制已继续
             *
             * @param progress 当前进度
             */
            void onRecordResumed(int progress, int i);

            /**
             * 录制请求停止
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
             * @param progress    录制进度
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
             * @param count       对应统计值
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
            void onRecordLineScore(MoodConfig.RecordLineScore score, int count, int row, int index);

            /**
             * 当前使用技能的次数
             *
             * @param score 使用的技能
             * @param count 使用的次数
             */
            void onRecordSkillCount(MoodConfig.RecordSingSkill score, int count);

            /**
             * 视频录制引擎已成功初始化
             *
             * @param console         控制台
             * @param delayTime       延迟打开时间{单位:毫秒}
             * @param isArgbFormat    是否Argb格式视频源
             * @param videoSourceW    视频源宽度
             * @param videoSourceH    视频源高度
             */
            void onVideoRecordEngineInitialSucceed(MoodRecordVideoConsole console, long delayTime, boolean isArgbFormat, int videoSourceW, int videoSourceH);

            /**
             * 视频录制引擎初始化失败
             *
             * @param failedCode 失败编号
             * @param delayTime 延迟打开时间{单位:毫秒}
             * @param next      是否允许重试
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

        /**
         * 配置合唱角色
         *
         * @param active        是否激活
         * @param characterRole 角色
         */
        void config(boolean active, int characterRole);

        /**
         * 初始化合唱录制模块
         *
         * @param context         Context实例
         * @param useEcConfig     是否启用消回音配置
         * @param delayTime       摄像头初始化延迟唤醒时间{单位:毫秒}
         * @param responseDir     录制响应结果目录
         * @param temporaryDir    录制引擎工作目录
         * @param script          剧本详细信息
         * @param accompany       伴奏信息
         * @param nickName        用户昵称
         * @param userHeadUrl     用户头像Url
         * @param headWearFile    用户头像挂件本地文件
         * @param recordBitRate   录制位率{单位:bps}
         * @param muxChanneled    混合声道数
         * @param muxEncoderBps   混合编码Bps
         * @param videoW          视频宽度
         * @param videoH          视频高度
         * @param videoFps        视频帧率{单位:张}
         * @param lyric           歌词信息
         * @param headsetPlugging 录制时是否需要开启耳返
         * @param volumeRate      耳返音量大小
         * @param characterRole   角色
         * @param ecStandard      是否启用消回音
         * @param normEnabled     是否启用音量增益
         */
        void initRecordModule(Context context, boolean useEcConfig, long delayTime, File responseDir, File temporaryDir,
                              MoodScriptDetailEntity script, MoodMusicEntity accompany, String nickName, String userHeadUrl,
                              File headWearFile, int recordBitRate, int muxChanneled, int muxEncoderBps, int videoW, int videoH,
                              int videoFps, NewLyricInfo lyric, boolean headsetPlugging, int volumeRate,
                              ChorusCharacterModule characterRole, boolean ecStandard, boolean normEnabled);

        /**
         * 释放录制模块
         */
        void releaseRecordModule();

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
         * @param parentVideoPath     合唱排序获取
         * @param notifyStartLine     起始歌词行
         * @param notifyEndLine       结束歌词行
         */
        void recordStart(Looper targetLooper, ChorusMoodRecordEngineInitialSucceedParams initialSucceeParams, File parentVideoPath, int notifyStartLine, int notifyEndLine);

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
         * 提供合唱歌曲参数对象，同时清除Model合唱歌曲参数对象
         *
         * @return 合唱歌曲参数对象
         */
        ChorusSingEntity provideChorusSingParams();

        /**
         * 保存合唱歌曲参数对象
         *
         * @param singEntity 合唱歌曲参数对象
         */
        void saveChorusSingParams(ChorusSingEntity singEntity);
    }
}
