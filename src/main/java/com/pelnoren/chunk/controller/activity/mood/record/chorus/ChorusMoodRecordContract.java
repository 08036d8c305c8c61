/*
 * Declares the chorus mood record contract: the model, presenter and view types of a chorus
 * recording screen, each extending the abstract chorus contract. The model reports resource
 * loading through two subscriber callback sets, one for an accompaniment and one for a script,
 * each registered through its own subscribe method that returns a Subscription. Start-up values
 * arrive as a ChorusMoodRecordDataTransform holder, which is saved into the model through
 * saveInitialData. The presenter is an abstract class bound to this file's IView and IModel, and
 * the view is a set of callbacks it can call.
 */
package com.pelnoren.chunk.controller.activity.mood.record.chorus;

import android.content.Context;
import android.util.SparseIntArray;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordProportion;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.abs.chorus.AbsChorusMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.abs.chorus.AbsChorusMoodRecordPresenter;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodMvDownManager;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.mood.MoodChorusReverberationDialog;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.mood.record.MoodCharacterRecordEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordAccompanyInformationParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordLyricParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusSingEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusSingSourceOriginalVideoEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoFilterEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.mc.videokit.kit.widget.MCVideoView;

import java.io.File;
import java.util.ArrayList;

/**
 * The nested IModel, IPresenter and IView reuse the parent contract's names and hide them, so the
 * simple names inside this interface refer to the chorus versions.
 */
public interface ChorusMoodRecordContract extends AbsChorusMoodRecordContract {

    /*-----------------------------------------------------------------------------------------------*/
    /*----------------------------------------------- Model -----------------------------------------------*/
    /*-----------------------------------------------------------------------------------------------*/

    interface IModel extends AbsChorusMoodRecordContract.IModel {
        /**
         * Callbacks for an accompaniment request: download progress, success or failure, the
         * information request result, the lyric file and the chorus source video.
         */
        interface AccompanyRequestSubscriber {

            /**
             * Progress is reported as a current size against a total size.
             */
            void onDownloadUpdated(int totalSize, int currentSize);

            void onDownloadSucceed(int totalSize, ChorusSingEntity chorusSingEntity, AccompanyInfo accompanyInfo);

            void onDownloadFailed(int totalSize);

            /**
             * On success this passes the feed ids, a head picture string and the uploader together
             * with the chorus detail.
             */
            void onRequestInformationSucceed(int totalSize, String feedId, String alphaFeedId, String alphaHeadPic, AccompanyUploadUserEntity accompanyUploadUserEntity, ChorusSingEntity chorusSingEntity);

            /**
             * A failure passes a code, an error size and a message instead of a chorus detail.
             */
            void onRequestInformationFailed(int code, int errorSize, String msg);

            void onLyricDownloaded(int totalSize, ChorusSingEntity chorusSingEntity, File lyricFile);

            void onChorusVideoDownloadSucceed(ChorusSingSourceOriginalVideoEntity chorusSingSourceOriginalVideoEntity);
        }

        /**
         * Callbacks for a script request. Unlike the accompaniment set, most of them pass the
         * MoodScriptDetailEntity being loaded, so a subscriber can tell which script an event
         * belongs to.
         */
        interface ScriptRequestSubscriber {

            void onDownloadUpdated(MoodScriptDetailEntity moodScriptDetailEntity, int totalSize);

            void onDownloadSucceed(MoodScriptDetailEntity moodScriptDetailEntity, ChorusSingEntity chorusSingEntity);

            void onDownloadFailed(MoodScriptDetailEntity moodScriptDetailEntity);

            void onRequestInformationSucceed(MoodScriptDetailEntity moodScriptDetailEntity, ChorusSingEntity chorusSingEntity);

            /**
             * This is the only script callback without a script detail; like the accompaniment
             * failure, it passes a code, a size and a message.
             */
            void onRequestInformationFailed(int code, int totalSize, String msg);

            void onLyricDownloaded(MoodScriptDetailEntity moodScriptDetailEntity, ChorusSingEntity chorusSingEntity, File lyricFile);
        }

        /**
         * Registers the accompaniment subscriber and returns a Subscription handle for it.
         */
        Subscription subscribeAccompanyRequest(AccompanyRequestSubscriber accompanyRequestSubscriber);

        Subscription subscribeScriptRequest(ScriptRequestSubscriber scriptRequestSubscriber);

        /**
         * Takes the holder built by ChorusMoodRecordDataTransform, whose provideDataTransform
         * hands that holder out only once; provideInitialData returns the same holder type.
         */
        void saveInitialData(ChorusMoodRecordDataTransform.DataTransformHolder loadDataHolder);

        ChorusMoodRecordDataTransform.DataTransformHolder provideInitialData();

        /**
         * Accompaniment and lyric parameter objects are set through the two init methods and read
         * back through the two provide methods.
         */
        void initAccompanyParams(ChorusMoodRecordAccompanyInformationParams accompanyInformationParams);

        void initLyricParams(ChorusMoodRecordLyricParams lyricParams);

        ChorusMoodRecordAccompanyInformationParams provideAccompanyParams();

        ChorusMoodRecordLyricParams provideLyricParams();

        /**
         * Takes the presenter's file generator as an argument, along with the chorus detail, both
         * feed ids, the source user, the related accompaniment entity and the accompaniment info.
         */
        void requestAccompany(Context mContext, MoodResourcesFileGenerator mMoodResourcesFileGenerator, ChorusSingEntity chorusSingEntity, String feedId, String sourceFeedId, BaseUserEntity sourceUserEntity, MoodRelatedAccompanyEntity moodRelatedAccompanyEntity, AccompanyInfo accompanyInfo);

        /**
         * The script request takes a publish vocal type and the script detail in place of the
         * related accompaniment and the accompaniment info.
         */
        void requestScript(Context mContext, MoodResourcesFileGenerator mMoodResourcesFileGenerator, ChorusSingEntity chorusSingEntity, String feedId, String sourceFeedId, BaseUserEntity sourceUserEntity, int publishVocalType, MoodScriptDetailEntity moodScriptDetailEntity);

        void cancelDownloadResources();

        /**
         * Takes an activity, a resource file and two callbacks: the MV config check callback from
         * the others contract and the download callback of MoodMvDownManager.
         */
        void checkMvRes(FragmentActivity mContext, File mMoodResourceFile, AbsOthersMoodRecordContract.IModel.MvConfigCheckCallback mvConfigCheckCallback, MoodMvDownManager.OnDownloadCallBack downloadCallback);

        void retryDownloadResources();

    }

    /*-----------------------------------------------------------------------------------------------*/
    /*---------------------------------------------- Presenter ----------------------------------------------*/
    /*-----------------------------------------------------------------------------------------------*/

    abstract class IPresenter extends AbsChorusMoodRecordPresenter<IView, IModel> {

        /**
         * 初始化视频视图
         */
        public abstract void bindVideoView(MCVideoView videoView, long mMoodRecordIncId);

        /**
         * 切换摄像头
         */
        public abstract void switchCamera();

        /**
         * 打开或关闭摄像头
         */
        public abstract void openOrCloseCamera();

        /**
         * 原唱和伴奏切换
         */
        public abstract void switchOriginalSing();

        /**
         * 新手指引
         */
        public abstract void openChorusGuide();

        /**
         * 跳过录制
         */
        public abstract void skip();

        /**
         * 切换画面
         */
        public abstract void switchVideoArea();

        /**
         * 意见反馈
         */
        public abstract void openFeedbackDialog();


        /**
         * 画质修改
         */
        public abstract void changeBitRate();

        /**
         * 下一个滤镜
         */
        public abstract void nextFilter();

        /**
         * 上一个滤镜
         */
        public abstract void preFilter();

        /**
         * 收藏
         */
        public abstract void changedCollectStatus();

        /**
         * 重新初始化
         */
        public abstract void retryInit();

        /**
         * Receives weights as a SparseIntArray that maps int keys to int values, for the lyric
         * characters.
         */
        public abstract void updateLyricCharacter(SparseIntArray weightMap);

        /**
         * 展示耳机提示
         */
        public abstract void showHeadsetHint();

        /**
         * 不再显示耳机提示
         */
        public abstract void dismissHeadsetHint();

        /**
         * 打开视频美颜控制
         */
        public abstract void openVideoBeautyFaceControl();

        /**
         * 打开视频滤镜控制
         */
        public abstract void openVideoFilterControl();

        /**
         * 打开贴纸控制
         */
        public abstract void openFaceStickerControl();
    }

    /*-----------------------------------------------------------------------------------------------*/
    /*---------------------------------------------- View ----------------------------------------------*/
    /*-----------------------------------------------------------------------------------------------*/

    interface IView extends AbsChorusMoodRecordContract.IView {

        /**
         * Both this and the next callback address a lyric character by a line index and a
         * character index within that line.
         */
        void onReceivedChangeSingleLineCharacterToSingLyricView(int lineIndex, int characterIndex);

        void onReceivedSyncCharacterToSingLyricView(int lineIndex, int characterIndex);

        void onReceivedSelectingFilterChanged(MoodVideoFilterEntity moodVideoFilterEntity);

        /**
         * Progress comes with a flag telling whether it is being set back to zero.
         */
        void onRecordProgressUpdated(int progress, boolean isSetToZero);

        void onRecordAccompanyProgressUpdated(int progress);

        void onReceivedCloseReverberationDialogInstructions();

        void onReceivedCollectStatusChanged(int collectStatus);

        void onReceivedAutoResumeRecord();

        void onReceivedPauseTimeCountDown();

        void onReceivedResumeTimeCountDown();

        /**
         * Countdown updates carry the progress plus the current and next proportion values as
         * ints.
         */
        void onReceivedRecordResumeTimeCountdownUpdated(int progress, int proportionCurrent, int proportionNext);

        void onReceivedRecordPaused();

        void onReceivedRequestInformationFailed();

        void onReceivedAccompanyBaseInformation(String title, AccompanyUploadUserEntity author, AccompanyUtils.AccompanyAudioType accompanyAudioType, boolean hasTakenModel);

        /**
         * Lyric information arrives in one call with the highlight colour, the headset hint, the
         * grade, the per-character records, the score and whether singing is under way.
         */
        void onReceivedAccompanyLyricInformation(NewLyricInfo lyricInfo, String highLightColor, String headsetSpeakerHint, int grade, ArrayList<MoodCharacterRecordEntity> characterRecordEntitys, int score, boolean singing);

        void onReceivedAudioTypeChanged(AccompanyUtils.AccompanyAudioType accompanyAudioType);

        /**
         * Preparation hands over the MIDI notes, the proportions, the lyric info, the score, the
         * line count and the grade style together.
         */
        void onReceivedRecordPrepared(String charColor, MidiNote[] notes, MoodRecordProportion[] proportions, boolean characterScoreEnable, NewLyricInfo newLyricInfo, int score, int lineCount, int gradeStyle);

        void onReceivedCameraStatusChanged(boolean isOpenCamera, boolean isOpenSettingView);

        void onReceivedOriginalSingStatusChanged(boolean isOriginal, int mLyricGradViewVisible);

        /**
         * Headset state comes as separate flags for connection, microphone, headset type, wired
         * and Bluetooth, plus the current and maximum volume as ints.
         */
        void onReceivedHeadsetStatusChanged(boolean isConnected, boolean isMicPlugin, boolean isHeadsetType, boolean isWiredHeadset, boolean isBluetoothHeadset, int volumeInt, int maxVolumeInt);

        /**
         * Gives the view the audio console, the headset broadcast receiver and the dialog listener
         * for the reverberation dialog, together with the microphone and wired-headset flags.
         */
        void onReceivedOpenReverberationDialogInstructions(boolean isMicPlugin, boolean isWiredHeadset, MoodRecordAudioConsole audioConsole, HeadsetStatusBroadcastReceiver broadcastReceiver, MoodChorusReverberationDialog.MoodChorusReverberationDialogListener reverberationDialogListener);

        /**
         * Three integration points, one for each star level, are sent when recording starts.
         */
        void onReceivedRecordStarted(int oneStarIntegrationPoint, int twoStarIntegrationPoint, int threeStarIntegrationPoint);

        void onReceivedShowSmartGuideSingHintInstructions();

        void onReceivedDismissGuideSingHintInstructions(boolean clear);

        void onReceivedVideoAreaSwitched(boolean mVideoAreaSwitched);

        /**
         * Before a resume, the view gets the source lyric line count, the maximum score and the
         * one-star and two-star scores.
         */
        void onReceivedRecordWillResume(int sourceLyricLineCount, int maxScore, int oneStarScore, int twoStarScore);

        void onReceivedRecordResumed();

        /**
         * A reset reports whether loading succeeded, the uploader, and whether to clear data.
         */
        void onReceivedRecordReset(boolean isLoadSuccess, AccompanyUploadUserEntity accompanyUploadUserEntity, boolean clearData);

        /**
         * Opening video recording passes the incremental id, a close flag, the camera type and
         * front flag, an initial progress and whether to record automatically.
         */
        void onReceivedVideoRecordOpened(long mIncId, boolean isCloseRecord, int cameraType, int mInitProgress, boolean cameraFront, boolean needAutoRecord);

        void onReceivedShowSelectLyricHintPopup();

        void onReceivedShowGuideSingHintInstructions(int currentLyricLineCount);

        void onReceivedDismissAutoSupplementHintInstructions(boolean resetMediaPlayer);

        void onReceivedShowAutoSupplementHintInstructions();

        void onReceivedShowHeadsetHint();

        void onReceivedDismissHeadsetHint();
    }

}
