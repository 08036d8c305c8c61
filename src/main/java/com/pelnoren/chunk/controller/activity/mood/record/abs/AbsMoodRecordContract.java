/*
 * Defines the MVP contract for the mood recording screens: the presenter's abstract recording and
 * score-area commands, the model operations, and the callbacks the presenter drives on the view.
 * Model requests report collect results through an AccompanyCollectRequestSubscriber registered
 * with subscribeAccompanyCollectRequest, which returns a Subscription. AbsMoodRecordActivity
 * implements the view side.
 */
package com.pelnoren.chunk.controller.activity.mood.record.abs;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.mood.MoodResources;
import com.pelnoren.chunk.model.mood.record.VideoSameStyleEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectResourceEntity;

public interface AbsMoodRecordContract {

    /**
     * Declared as an abstract class extending the framework presenter, so concrete presenters must
     * implement every command listed here.
     */
    abstract class IPresenter<V extends IView, M extends IModel> extends MVPFrameContract.IPresenter<V, M> {

        /**
         * 处理返回操作
         */
        public abstract void handleBackPressed();

        /**
         * 开始录制
         */
        public abstract void startRecord(boolean freeRecord, boolean isRerecord);

        /**
         * 自动判定是暂停或继续
         */
        public abstract void pauseOrResumeRecord(int opType);

        /**
         * The boolean separates pauses the user asked for from pauses the code triggers;
         * stopRecord takes the same flag.
         */
        public abstract void pauseRecord(boolean userOprecord);

        public abstract void resumeRecord(int opType);

        public abstract void stopRecord(boolean userOprecord);

        public abstract void rerecord();

        public abstract void recheck();

        /**
         * These three methods set the score area to shrunk, expanded or none; only the first two
         * take a flag for animation.
         */
        public abstract void setScoreAreaShrink(boolean animated);

        public abstract void setScoreAreaExpand(boolean animated);

        public abstract void setScoreAreaNone();

        /**
         * 控制音量
         */
        public abstract void controlVolume();
    }

    interface IModel extends MVPFrameContract.IModel {

        MoodRelatedAccompanyEntity provideRelatedAccompany();

        void saveRelatedAccompany(MoodRelatedAccompanyEntity relatedAccompany);

        /**
         * Returns the status kept by saveCollectStatus; requestAccompanyCollectStatus fetches it,
         * and the result arrives through onRequestCollectStatusSucceed.
         */
        int provideCollectStatus();

        void saveCollectStatus(int collectStatus);

        void requestAccompanyCollectStatus(Context mContext, int accompanyId);

        void requestCollectAccompany(Context mContext, int accompanyId);

        void requestUncollectAccompany(Context mContext, int accompanyId);

        /**
         * Loading reports progress and results through the given listener instead of a return
         * value.
         */
        void loadMoodVideoPreassemblingEffectResource(MoodVideoPreassemblingEffectResourceEntity resourceEntity, MoodResourcesFileGenerator generator, MoodResources.ResourceLoadListener<MoodVideoPreassemblingEffectResourceEntity> listener);

        void requestDownloadSameStylePreassemblingEffect(Context mContext, MoodResourcesFileGenerator mResourcesGenerator, VideoSameStyleEntity styleVideoResource, AbsOthersMoodRecordContract.IModel.SameStylePreassemblingEffectDownloadCallback downloadCallback);

        void requestPreassemblingEffect(Context mContext, MoodResourcesFileGenerator mResourcesGenerator, int id, AbsOthersMoodRecordContract.IModel.PreassemblingEffectRequestCallback requestCallback);

        /**
         * The returned Subscription is the handle that ends delivery to the subscriber.
         */
        Subscription subscribeAccompanyCollectRequest(AccompanyCollectRequestSubscriber accompanyCollectRequestSubscriber);

        /**
         * Delayed tasks run through the model; requestCancelDelayedTask needs the same Runnable
         * instance that was scheduled, and requestCancelAllDelayTasks drops all of them.
         */
        void requestRunDelayedTask(Runnable runnable, long delayMillis);

        void requestCancelDelayedTask(Runnable runnable);

        void requestCancelAllDelayTasks();

        /**
         * Only collecting has a failure callback with an error code and message; status and
         * uncollect report success only.
         */
        interface AccompanyCollectRequestSubscriber {

            void onRequestCollectStatusSucceed(int status);

            void onRequestCollectAccompanySucceed();

            void onRequestCollectAccompanyFailed(int errorCode, String message);

            void onRequestUncollectAccompanySucceed();
        }
    }

    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        /**
         * 设置关闭页面时是否显示关闭动画
         */
        void onReceivedCloseAnimationConfig(boolean showCloseAnimation);

        void onResetToInitialStatus();

        void onReceivedShowLowVolumeHintInstructions(int stringRes);

        void onReceivedDismissLowVolumeHintInstructions(boolean animated);

        /**
         * AbsMoodRecordActivity uses the second boolean together with the console to decide
         * whether its open parameter dialog can be reused.
         */
        void onReceivedOpenVideoFilterControl(MoodRecordVideoConsole recordVideoConsole, boolean isVideo, boolean isRecording);
        void onReceivedOpenVideoFaceBeautyControl(MoodRecordVideoConsole recordVideoConsole, boolean isVideo, boolean isRecording);
        /**
         * openMode and the effect entity only shape a newly built sticker dialog in
         * AbsMoodRecordActivity.
         */
        void onReceivedOpenFaceStickerControl(MoodRecordVideoConsole recordVideoConsole, boolean isRecording, int openMode, MoodVideoPreassemblingEffectResourceEntity moodVideoPreassemblingEffectEntity);

        /**
         * The view passes the new console to any filter, beauty or sticker dialog it already
         * holds.
         */
        void onReceivedVideoConsoleUpdated(MoodRecordVideoConsole recordVideoConsole);

        void onReceivedCloseVideoAndFaceStickerControl();

    }
}
