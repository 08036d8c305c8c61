package com.pelnoren.chunk.controller.activity.mood.record.songs;

import android.content.Context;
import android.util.SparseIntArray;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordProportion;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordPresenter;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.mood.MoodReverberationDialog;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsAccompanyBaseEntity;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordAccompanyInformationParams;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordLyricParams;

import java.io.File;

/**
 * Contract of the songs mood record page. The model holds the page's state and runs the
 * accompaniment download. The view only receives "onReceived…" notices. The presenter turns user
 * actions into model calls and view updates.
 */
public interface SongsMoodRecordContract extends AbsOthersMoodRecordContract {

    /**
     * Data side of the page. Each save/init call stores the object it is given, and the matching
     * provide call returns that same object. A new save replaces the old value, so callers must
     * not expect the earlier value to survive.
     */
    interface IModel extends AbsOthersMoodRecordContract.IModel {
        /**
         * 初始化的数据传输对象
         *
         * @param transform 数据传输对象
         */
        void saveInitialData(SongsMoodRecordDataTransform.DataTransformHolder transform);

        /**
         * 获取初始化的数据传输对象
         *
         * @return 数据传输对象
         */
        SongsMoodRecordDataTransform.DataTransformHolder provideInitialData();

        /**
         * 订阅伴奏请求监听
         *
         * @param subscriber 订阅对象
         * @return 可取消订阅的接口
         */
        Subscription subscribeAccompanyRequest(AccompanyRequestSubscriber subscriber);

        /**
         * 保存基本模块的参数
         *
         * @param params 参数对象
         */
        void initBaseParams(SongsAccompanyBaseEntity params);

        /**
         * 提供基本模块的参数
         *
         * @return 基本模块的参数对象
         */
        SongsAccompanyBaseEntity provideBaseParams();

        /**
         * 保存伴奏模块的参数
         *
         * @param params 参数对象
         */
        void initAccompanyParams(SongsMoodRecordAccompanyInformationParams params);

        /**
         * 提供伴奏模块的参数
         *
         * @return 伴奏模块的参数对象
         */
        SongsMoodRecordAccompanyInformationParams provideAccompanyParams();

        /**
         * 保存歌词模块的参数
         *
         * @param params 参数对象
         */
        void initLyricParams(SongsMoodRecordLyricParams params);

        /**
         * 提供歌词模块的参数
         *
         * @return 歌词模块的参数对象
         */
        SongsMoodRecordLyricParams provideLyricParams();

        /**
         * 发起下载伴奏资源
         *
         * @param context       上下文
         * @param beatRelated   伴奏对象(非选歌)
         * @param accompanyInfo 伴奏对象(选歌)
         */
        void requestDownloadAccompany(Context context, MoodRelatedAccompanyEntity beatRelated, AccompanyInfo accompanyInfo);

        /**
         * 请求重试下载
         */
        void requestRetryDownloadResources();

        /**
         * 取消下载
         */
        void requestCancelDownloadResources();

        /**
         * 剧本已经查看，通知服务器接口
         *
         * @param context    上下文
         * @param scenarioId 剧本ID
         */
        void notifyServerScriptViewed(Context context, int scenarioId);

        /**
         * 伴奏订阅对象
         */
        interface AccompanyRequestSubscriber {
            /**
             * 开始请求伴奏信息成功，即将下载伴奏资源
             *
             * @param beatId       伴奏ID
             * @param name         歌曲名字
             * @param tag          歌曲标签
             * @param ksc          歌词MD5
             * @param uploadPerson 上传者
             */
            void onRequestAccompanyInformationSucceed(int beatId, String name, String tag, String ksc, AccompanyUploadUserEntity uploadPerson);

            /**
             * 无需下载
             *
             * @param beatId        伴奏ID
             * @param accompanyInfo 伴奏详细信息对象
             */
            void onNoNeedDownload(int beatId, AccompanyInfo accompanyInfo);

            /**
             * 请求伴奏信息失败
             *
             * @param beatId   伴奏ID
             * @param code     错误码
             * @param errorMsg 错误信息
             */
            void onRequestAccompanyInformationFailed(int beatId, int code, String errorMsg);

            /**
             * 获取伴奏资源进度
             *
             * @param beatId   伴奏ID
             * @param progress 下载进度百分比
             */
            void onResourcesProgressUpdated(int beatId, int progress);

            /**
             * 获取伴奏资源成功
             *
             * @param beatId        伴奏ID
             * @param accompanyInfo 带有伴奏与歌词的信息对象
             */
            void onResourcesDownloadSucceed(int beatId, AccompanyInfo accompanyInfo);

            /**
             * 下载歌词成功
             *
             * @param info       伴奏详细信息对象
             * @param lyricsFile 下载的歌词文件，不存在时为空
             */
            void onDownloadLyricSucceed(AccompanyInfo info, File lyricsFile);

            /**
             * 获取资源失败
             *
             * @param beatId 伴奏ID
             */
            void onResourcesDownloadFailed(int beatId);
        }
    }

    /**
     * UI side of the page. Every method is a one-way notice from the presenter and returns
     * nothing. The view decides how to render it and reports nothing back through this interface.
     */
    interface IView extends AbsOthersMoodRecordContract.IView {
        /**
         * 需要自动重新开始录制
         */
        void onReceivedAutoResumeRecord();

        /**
         * 收到伴奏对象
         *
         * @param name         伴奏名称
         * @param partMode     是否部分演唱
         * @param uploadPerson 上传者
         * @param audioType    音频类型
         */
        void onReceivedAccompanyBaseInformation(String name, boolean partMode, AccompanyUploadUserEntity uploadPerson, AccompanyUtils.AccompanyAudioType audioType);

        /**
         * 请求伴奏信息出错
         */
        void onReceivedRequestAccompanyInformationFailed();

        /**
         * 伴奏音频类型切换的通知
         */
        void onReceivedAudioTypeChanged(AccompanyUtils.AccompanyAudioType audioType);

        /**
         * 收到歌词信息资源
         *
         * @param lyricInfo       歌词信息
         * @param partStart       部分演唱的开始时间
         * @param partEnd         部分演唱的结束时间
         * @param characterNames  人物名字
         * @param originalAccom   原创伴奏
         * @param selectPartLyric 默认是否选择部分歌词
         */
        void onReceivedAccompanyLyricInformation(NewLyricInfo lyricInfo, int partStart, int partEnd, String characterNames, boolean originalAccom, boolean selectPartLyric);

        /**
         * 重新选择歌词部分
         *
         * @param lyricInfo 新的歌词信息
         */
        void onReceivedLyricPartUpdated(NewLyricInfo lyricInfo);

        /**
         * 用户没有重新选择部分歌词
         */
        void onReceivedAccompanyLyricInformationNoNeedUpdate();

        /**
         * 开始录制
         *
         * @param title            标题
         * @param notes            音轨拆分数据
         * @param proportions      录制比例数据
         * @param type             播放类型
         * @param flag             合唱标识
         * @param index            人物角色的下标
         * @param isPartMode       是否部分演唱
         * @param selectPartLyric  是否选择部分歌词
         * @param lyricInfo        歌词信息数据
         * @param partStart        部分演唱开始时间
         * @param partEnd          部分演唱结束时间
         * @param characterNameIds 人物的名字ID
         * @param disableSkill     是否禁用技巧
         */
        void onReceivedRecordPrepared(String title, MidiNote[] notes, MoodRecordProportion[] proportions, int type, boolean flag, int index, boolean isPartMode, boolean selectPartLyric, NewLyricInfo lyricInfo, int partStart, int partEnd, int characterNameIds, boolean disableSkill);

        /**
         * 开始录音
         *
         * @param recordTime      录音时间
         * @param musicTime       音乐消息定时器运行时间
         * @param useVoice        是否使用人声
         * @param characterNameId 人物名字ID
         */
        void onReceivedRecordStarted(int recordTime, int musicTime, int useVoice, int characterNameId);

        /**
         * 录制暂停
         */
        void onReceivedRecordPaused();

        /**
         * 录制的伴奏进度
         *
         * @param totalTime 总时间
         */
        void onRecordAccompanyProgressUpdated(int totalTime);

        /**
         * 重置录音动画
         *
         * @param partMode     是否部分演唱
         * @param uploadPerson 上传者
         * @param chorusSolo   是否合唱单人模式
         * @param partStart    部分演唱的开始时间
         * @param partEnd      部分演唱的结束时间
         */
        void onReceivedRecordReset(boolean partMode, AccompanyUploadUserEntity uploadPerson, boolean chorusSolo, int partStart, int partEnd);

        /**
         * 重置录音动画后，需要更新人物信息
         *
         * @param characterId 需要切换的人物下标
         */
        void onReceivedCharacterChanged(int characterId);

        /**
         * 点击切换原唱演唱切换
         *
         * @param originalSing 切换后的原唱演唱的标识
         * @param type         切换后的音频类型
         */
        void onReceivedOriginalSingStatusChanged(boolean originalSing, int type);

        /**
         * 点击切换人物或者收到合唱换人的演唱人物
         *
         * @param characterId 切换到的人物下标
         */
        void onReceivedChangeSelfOrChorusSing(int characterId);

        /**
         * 设置用来显示左右另一个人的人声/伴唱
         *
         * @param type OriginFlag
         * @param ms
         */
        void onReceiveShowIdentificationVoice(int type, boolean ms);

        /**
         * 合唱切换歌词所选择的部分
         *
         * @param selfCharSelector  自己选择哪部分歌词
         * @param otherCharSelector 别人选择哪部分歌词
         */
        void onReceivedChangeChorusLyricSelectType(int selfCharSelector, int otherCharSelector);

        /**
         * 演唱过程中实时更新有演唱部分的歌词的演唱状态
         *
         * @param row 当前歌词数组的下标
         */
        void onReceiveRecordSingedLyricLine(int row);

        /**
         * 重置歌词演唱的下标
         *
         * @param row 当前歌词数组的下标
         */
        void onReceivedResetLyricSingedIndex(int row);

        /**
         * 演唱进度发生变化
         *
         * @param position      演唱位置
         * @param progressState 当前进度类型
         */
        void onRecordProgressUpdated(int position, boolean progressState);

        /**
         * 更新当前歌词的人物
         *
         * @param characterId 当前歌词的人物下标
         * @param row         歌词数组的下标
         */
        void onReceivedSyncCharacterToSingLyricView(int characterId, int row);

        /**
         * 更新当前演唱歌词所得的分数
         *
         * @param skill           演唱点的技巧
         * @param pitchDifference 角度误差
         * @param millisecond     衡量的毫秒间隔
         */
        void onReceivedRecordPointScore(float skill, float pitchDifference, float millisecond, int originFlag, boolean chorusSolo);

        /**
         * 更新演唱技巧的分数
         *
         * @param skill 演唱的技巧
         * @param score 技巧的分数
         */
        void onReceivedRecordSkillScore(int skill, int score);

        /**
         * 更新演唱技巧的数量
         *
         * @param singSkills 演唱的技巧
         * @param index      技巧所在歌词数组的下标
         */
        void onReceivedRecordSkillCount(MoodConfig.RecordSingSkill singSkills, int index);

        /**
         * 更新演唱歌词的总分
         *
         * @param scoreLine 演唱歌词的分数
         * @param index     歌词所在歌词数组的下标
         * @param score     歌词的分数
         */
        void onReceivedRecordLineScore(MoodConfig.RecordLineScore scoreLine, int index, int score);

        /**
         * 重新演唱信息更新
         *
         * @param originFlag        当前人物的类型
         * @param recordStopTime    演唱暂停的时间
         * @param recordContinue    演唱接着的时间
         * @param lyricRecordedRows 演唱歌词已经完成的数量
         */
        void onReceivedRecordWillResume(int originFlag, int recordStopTime, int recordContinue, int lyricRecordedRows);

        /**
         * 开始计时录制的提醒
         *
         * @param currentSecond 当前倒数的秒数
         * @param totalSecond   倒数的秒数
         * @param originFlag    当前人物的类型
         */
        void onReceivedRecordResumeTimeCountdownUpdated(int currentSecond, int totalSecond, int originFlag);

        /**
         * 重新演唱信息更新
         */
        void onReceivedRecordResumed();

        /**
         * 切换收藏状态
         *
         * @param status 收藏状态
         */
        void onReceivedCollectStatusChanged(int status);

        /**
         * 显示编辑后的歌词
         *
         * @param lyricInfo 编辑后的歌词信息
         */
        void onReceivedEditStaticLyricSucceed(NewLyricInfo lyricInfo);

        /**
         * 显示上半部分合唱歌词
         */
        void onReceivedShowGuideSingHintInstructions(int partEnd);

        /**
         * 显示下半部分合唱歌词
         */
        void onReceivedShowSmartGuideSingHintInstructions();

        /**
         * 将上半部分合唱歌词置灰
         *
         * @param f 歌词的进度
         */
        void onReceivedShowChorusSoloMode(boolean f);

        /**
         * 关闭上半部分合唱歌词
         *
         * @param type 合唱的类型
         */
        void onReceivedDismissGuideSingHintInstructions(boolean type);

        /**
         * RecordLayout新增合唱演唱时，新增表情显示效果
         *
         * @param characterId 人物下标
         */
        void onReceivedShowVideoChorusMongolia(int characterId);

        /**
         * 展示不可合唱人物类型lottie动画
         */
        void onReceivedShowPartLyricInstructions();

        /**
         * 设置显示的动画
         */
        void onReceivedShowChorusAiIdentifyBubbleInstructions();

        /**
         * 当前不是合唱演唱状态，显示AI识标歌词泡泡动画
         */
        void onReceivedDismissChorusAiIdentifyBubbleInstructions();

        /**
         * 消失部分歌词
         *
         * @param originFlag AI识标/男/女
         */
        void onReceivedDismissPartLyricInstructions(boolean originFlag);

        /**
         * 合唱AI识标录制歌词提示动画
         */
        void onReceivedShowChorusAiIdentifyHintView(boolean flag);

        /**
         * 合唱AI识别演唱成功，显示成功时显示的动画
         */
        void onReceivedShowChorusAiIdentifySuccessInstructions();

        /**
         * 消失成功合唱演唱时显示的动画
         */
        void onReceivedDismissChorusAiIdentifySuccessInstructions();

        /**
         * 展示套用引导制作场景播放时，任务完成 - 伴奏下载中
         */
        void onReceivedShowSelectLyricHintPopup();

        /**
         * 展示套用引导制作场景播放时，任务完成 - 任务走到关键节点抵达欸的效果 - 对口型节点
         */
        void onReceivedShowAutoSupplementHintInstructions();

        /**
         * 消失任务走到关键节点抵达欸的引导效果 - 对口型节点
         */
        void onReceivedDismissAutoSupplementHintInstructions(boolean flag);

        /**
         * 展示耳机提醒弹窗
         */
        void onReceivedShowHeadsetHint();

        /**
         * 消失耳机提醒弹窗
         */
        void onReceivedDismissHeadsetHint();

        /**
         * 混响弹窗提示
         */
        void onReceivedShowMoodChorusHintDialog();

        /**
         * 耳机状态更新
         *
         * @param wiredHeadset      是否插入有线耳机
         * @param isHuaweiEarpods   是否插入华为耳机
         * @param bluetoothHeadset  是否插入蓝牙耳机
         * @param distinctHeadset   distinctHeadset = wiredHeadset || isHuaweiEarpods;
         * @param handsFree         是否麦和手机喇叭通讯
         * @param headsetMicType    获取当前耳机类型   {@link HeadsetStatusBroadcastReceiver.HeadSetMicType}
         * @param headsetStatusType 耳机类型 {@link HeadsetStatusBroadcastReceiver.HeadsetStatusType}
         */
        void onReceivedHeadsetStatusChanged(boolean wiredHeadset, boolean isHuaweiEarpods, boolean bluetoothHeadset, boolean distinctHeadset, boolean handsFree, int headsetMicType, int headsetStatusType);

        /**
         * 演唱过程中，打开混响弹窗
         *
         * @param partMode          是否部分演唱
         * @param originalAccom     原创伴奏
         * @param audioConsole      录制管理类对象
         * @param headsetReceiver   获得和耳机，麦克风相关的广播类对象
         * @param dialogListener    混响弹窗交互监听
         */
        void onReceivedOpenReverberationDialogInstructions(boolean partMode, boolean originalAccom, MoodRecordAudioConsole audioConsole, HeadsetStatusBroadcastReceiver headsetReceiver, MoodReverberationDialog.MooReverberationDialogListener dialogListener);

        /**
         * 关闭混响弹窗
         */
        void onReceivedCloseReverberationDialogInstructions();
    }

    /**
     * Presenter base for the page, typed to this contract's view and model. Subclasses implement
     * the user actions declared here on top of the shared mood record presenter.
     */
    abstract class IPresenter extends AbsOthersMoodRecordPresenter<IView, IModel> {
        /**
         * 更改合唱演唱切换
         *
         * @param originFlag 合唱演唱的标识
         */
        public abstract void switchMoodChorusCharacter(int originFlag);

        /**
         * 更改演唱类型切换
         */
        public abstract void switchOriginalSing();

        /**
         * 切换演唱的角色
         *
         * @param currentCharacter 演唱人物
         */
        public abstract void switchCharacter(int currentCharacter);

        /**
         * 收藏状态切换
         */
        public abstract void changedCollectStatus();

        /**
         * 更换标准调
         */
        public abstract void changeBitRate();

        /**
         * 默认选中部分演唱，获得选中的歌词部分
         */
        public abstract void selectLyricPart();

        /**
         * 手动点击切换选中部分歌词
         */
        public abstract void switchManualSelectLyric();

        /**
         * 合唱手动点击AI识标切换歌词，修改四段约定点
         *
         * @param selectLyricMap
         */
        public abstract void updateChorusSelectLyricArrays(SparseIntArray selectLyricMap);

        /**
         * 设置显示AI识标标的动画
         */
        public abstract void switchAIIdentifyLyric();

        /**
         * 重试初始化
         */
        public abstract void retryInit();

        /**
         * 打开反馈dialog
         */
        public abstract void openFeedbackDialog();

        /**
         * 打开歌词下载对话框
         */
        public abstract void openLyricImport();

        /**
         * 跳过任务引导
         */
        public abstract void skip();

        /**
         * 展示耳机提醒弹窗
         */
        public abstract void showHeadsetHint();

        /**
         * 消失耳机提醒弹窗
         */
        public abstract void dismissHeadsetHint();

        /**
         * 展示合唱提示
         */
        public abstract void showChorusHint();
    }
}
