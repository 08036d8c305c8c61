/*
 * Presenter for the recommended mood page: it passes view lifecycle and user events to the model
 * and turns the model's subscriber callbacks back into view updates. It owns one lazily created
 * MediaPlayer that plays the demonstration audio of the selected top-page script through a proxy
 * URL. While a clip plays, a daemon loop thread repeatedly posts the remaining time to the cached
 * top holder. The model is subscribed in onIViewReceivedIntent before onIViewCreated makes the
 * first request, and onIViewDestroyed releases the player, the model and the thread. Two flags
 * decide whether a prepared clip starts: whether the user has paused, and whether the page is in
 * the foreground.
 */
package com.pelnoren.chunk.controller.activity.mood.page.say

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.AppStatusConfig
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.tools.thread.DaemonLoopThread
import com.pelnoren.chunk.controller.activity.mood.page.adapter.say.MoodSayTopAdapterHolder
import com.pelnoren.chunk.controller.activity.mood.record.talk.TalkMoodRecordActivity
import com.pelnoren.chunk.media.v55.ProxyManager
import com.pelnoren.chunk.model.mood.record.MoodScriptCategoryEntity
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity
import com.pelnoren.chunk.model.mood.talk.MoodSayScriptCollectStatusManager
import com.pelnoren.party.R

/**
 * 推荐情绪页
 */
class MoodSayPresenter : MoodSayContract.IPresenter(),
    MoodSayContract.IModel.ModelSubscriber {

    //数据实体
    private var mMoodSayTopAdapterHolder: MoodSayTopAdapterHolder? = null
    /**
     * Script selected on the top pager, set in onTopPageSelected; when the view returns null here,
     * no audio is started.
     */
    private var mMoodScriptDetailEntity: MoodScriptDetailEntity? = null
    //播放类
    private var mPreviewMediaPlayer: MediaPlayer? = null
    /**
     * Index of the selected top page, used by the progress runnable to look up the holder again
     * when the cached one is null.
     */
    private var mTopPagePosition = 0
    /**
     * Filled from a string resource in onIViewReceivedIntent; it stays empty until then and
     * becomes null if there is no view.
     */
    private var mCollected: String? = ""
    /**
     * True only between OnPrepared and the next reset or error; the no-argument
     * startPreviewMediaPlayer requires it, so start is not called on an unprepared player.
     */
    private var mPreviewMediaPlayerPrepared = false

    //线程处理
    private val mDaemonLoopTask: DaemonLoopThread = DaemonLoopThread("MoodRecordDT")
    //页面跳转时状态监听
    private var mJudgeWhetherUserClick = true
    /**
     * True while the page is resumed and false after onIViewPaused, so a clip that finishes
     * preparing in the background does not begin playing.
     */
    private var mDeskReceptionBackstage = true
    /**
     * 示例音频播放进度
     */
    private var mExampleAudioProgressLoopRunnable = Runnable {
        // Runs on the daemon loop thread, so the view update is posted to the UI thread; for
        // example, a duration of 30500 ms at position 12000 gives 18500 / 1000 = 18 seconds after
        // integer division.
        mView!!.onPostToUi {
            if (mPreviewMediaPlayer != null && mPreviewMediaPlayer!!.isPlaying) {
                val totalTextString =
                    (mPreviewMediaPlayer!!.duration - mPreviewMediaPlayer!!.currentPosition) / 1000
                mView?.onProvideViewInstance()?.apply {
                    val progressString =
                        resources.getString(R.string.room_time_formatter, totalTextString)
                    // The cached holder can be null if no page selection has happened yet, so it
                    // is fetched by the current top position.
                    if (null == mMoodSayTopAdapterHolder) {
                        mMoodSayTopAdapterHolder =
                                mView?.getMoodSayTopPositionHolder(mTopPagePosition)
                    }
                    mMoodSayTopAdapterHolder?.progress(progressString)
                }
            }
        }
    }
    /**
     * 一进入页面调用方法，通知model数据订阅者
     * 监听手机状态
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // Both interceptors are added here and removed in onIViewDestroyed, so these calls must
        // stay paired.
        ImmersiveHint.addInterceptor()
        val interceptor: AppStatusConfig? = BaseApplication.getAppStatusConfig()
        interceptor?.addInterceptor()
        // Subscribing before onIViewCreated triggers the first request lets the result callbacks
        // reach this presenter.
        mModel?.subscribe(this)
        mCollected = mView?.onProvideViewInstance()?.getString(R.string.mood_record_collected)
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The first load goes through the same path as a retry.
        onResetOnRetry()
    }

    /**
     * 请求已收藏的情景并显示loading
     */
    override fun onResetOnRetry() {
        // Without a model nothing is requested and no loading state is shown.
        val model = mModel ?: return
        model.requestCollectedMoodScripts(mView?.onProvideViewInstance())
        val moodSayTopAdapterHolder = mMoodSayTopAdapterHolder
        // On the first load the holder may still be null, so the loading indicator only appears
        // once a top holder has been cached.
        moodSayTopAdapterHolder?.loading()
    }
    /**
     * 请求加入场景收藏
     * @param info 场景对象
     */
    override fun onRequestAddScenarioCollect(info: MoodScriptDetailEntity) {
        mModel?.onRequestAddScenarioCollect(mView?.onProvideViewInstance(), info)
    }
    /**
     * 请求删除场景收藏
     * @param info
     */
    override fun onRequestDelScenarioCollect(info: MoodScriptDetailEntity) {
        mModel?.onRequestDelScenarioCollect(mView?.onProvideViewInstance(), info)
    }

    /**
     * 场景收藏删除收藏点击提示
     */
    override fun requestLongDelScenarioCollect(info: MoodScriptDetailEntity) {
        // The confirm button runs the delete request and the cancel action is null; the hint text
        // asks the user to confirm the removal.
        mView?.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.confirm,
                R.string.cancel, { this.onRequestDelScenarioCollect(info) },null,
                R.string.mood_scenario_remove_collect_hint2)
    }

    /**
     * 重新加载指定位置的情景
     */
    override fun onRequestMoodSayReload(position: Int) {
        requestSayMoodScript(position)
    }
    /**
     * 场景收藏操作
     */
    override fun onRequestScenarioCollectOperation(info: MoodScriptDetailEntity) {
        if (mModel != null) {
            mView?.let {
                val context: FragmentActivity = it.onProvideViewInstance()
                // The collect status is read synchronously for the current user: 1 sends an add
                // request, 2 sends a delete request, and any other value does nothing.
                when (MoodSayScriptCollectStatusManager.instance(BaseUserConfig.ins().userIdInt).queryCollectStatusSync(info.id)) {
                    1->onRequestAddScenarioCollect(info)
                    2->onRequestDelScenarioCollect(info)
                    else ->{}
                }
            }
        }

    }
    /**
     * 跳转录制页
     */
    override fun openActivity(info: MoodScriptDetailEntity) {
        // Opens the recording page with the script id and entity; the two remaining arguments are
        // passed as null.
        mView?.let { TalkMoodRecordActivity.open(it.onProvideViewInstance(),info.id,info,null,null) }

    }

    /**
     * 页面滑动选中事件
     */
    override fun onTopPageSelected(position: Int) {
        // A swipe counts as intent to play, so an earlier manual pause does not block playback on
        // the new page.
        mJudgeWhetherUserClick = true
        mTopPagePosition = position
        // The cached holder is refreshed here so that progress text and playback state go to the
        // newly selected page.
        mMoodSayTopAdapterHolder = mView?.getMoodSayTopPositionHolder(mTopPagePosition)
        mMoodSayTopAdapterHolder?.loading()
        mMoodSayTopAdapterHolder?.needShowCollected()

        //先将前一个播放停止并重置
        stopPreviewMediaPlayer()
        //获取当前选中的内容
        mMoodScriptDetailEntity = mView?.getMoodSayTopItem(position)
        // With no entity the player stays reset and silent.
        if (mMoodScriptDetailEntity != null) {
            //开始播放示例音频
            startPreviewMediaPlayer(mMoodScriptDetailEntity!!.demonstrateAudioUrl)
        }
    }
    /**
     * Loads the scripts of the category at this position; results arrive in
     * onRequestMoodScriptCategoryScripts*.
     */
    override fun requestSayMoodScript(position: Int) {
        mModel?.requestMoodScriptCategoryScripts(mView?.onProvideViewInstance(), position)
    }

    /**
     * Requests the next page of the category (load more); results arrive in the Pull callbacks.
     */
    override fun requestPullSayMoodScript(position: Int) {
        mModel?.requestPullMoodScriptCategoryScripts(mView?.onProvideViewInstance(), position)
    }

    /**
     * 加载推荐情景
     * 录制时预览音频
     */
    override fun onRequestMoodSayScriptsSucceed(
        scripts: java.util.ArrayList<MoodScriptDetailEntity>,
        categories: java.util.ArrayList<MoodScriptCategoryEntity>?
    ) {
        // The view receives the scripts and categories before the success state.
        mView?.let {
            it.onMoodSayScripts(scripts)
            it.onReceivedScriptCategories(categories)
            it.onReceivedMoodRequestSucceed()
        }
        // An empty list starts no audio.
        if (scripts.size != 0) {
            val entity = scripts[0]

            // Deferred by postToUI(500), so the holder is looked up after the view has handled the
            // scripts passed above; the lookup uses the no-position overload.
            val task = Task(0, { task, what, obj ->
                if (mMoodSayTopAdapterHolder == null) {
                    mMoodSayTopAdapterHolder = mView?.getMoodSayTopPositionHolder()
                }
                mMoodSayTopAdapterHolder?.loading()

            }, null)
            task.postToUI(500)
            // The first script's clip starts preparing now and plays once prepared if the pause
            // and foreground flags allow it.
            startPreviewMediaPlayer(entity.demonstrateAudioUrl)
        }
    }
        /**
         * 收藏操作成功提示
         */
        override fun onRequestDelScenarioCollectSuccessTips() {
            // Despite the method name, this shows the collect-success toast.
            mView?.onReceivedToastNotify(R.string.mood_scenarios_collect_success)
        }
        /**
         * A failed delete gives no feedback.
         */
        override fun onRequestDelScenarioCollectFailed(errno: Int, errMsg: String?) {
       }
       /**
        * This and the next two failures all show the same generic error state.
        */
       override fun onRequestMoodSayScriptsFailed(errno: Int, errMsg: String?) {
            mView?.onReceivedMoodRequestError()
        }
        override fun onRequestMoodScriptCategoriesFailed(errno: Int, errMsg: String?) {
            mView?.onReceivedMoodRequestError()
        }
        override fun onRequestMoodScriptCollectFailed(errno: Int, errMsg: String?) {
            mView?.onReceivedMoodRequestError()

        }
        override fun onRequestCollectMoodScriptFailed(errno: Int, errMsg: String?) {
            // A base network error shows the timeout toast, the two collect error codes have their
            // own messages, and anything else shows the server message as it is.
            if (ErrorCodeConfig.hasBaseNetError(errno)) {
                mView!!.onReceivedToastNotify(R.string.http_request_timeout)
            } else if (errno == ErrorCodeConfig.SCENARIOS_COLLECT_FILL) {
                mView!!.onReceivedToastNotify(R.string.mood_scenarios_collect_fill)
            } else if (errno == ErrorCodeConfig.SCENARIOS_COLLECT_FAILED) {
                mView!!.onReceivedToastNotify(R.string.mood_scenarios_collect_failed)
            } else {
                mView!!.onReceivedToastNotify(errMsg)
            }
        }
        /**
         * 加入收藏成功后重新刷新页面
         */
        override fun onRequestCollectMoodScriptSucceed(
            scripts: MutableList<MoodScriptDetailEntity>?,
            classification: java.util.ArrayList<MoodScriptCategoryEntity>?
        ) {
            mView?.let {
                if (scripts != null) {
                    it.onMoodSayScripts(scripts)
                }
                it.onReceivedScriptCategoriesNotifyItemChanged(classification)
                // The value is true when the player is playing or is null, since null != false;
                // only a player that exists and is not playing passes false.
                mMoodSayTopAdapterHolder?.pauseVisibility((mPreviewMediaPlayer?.isPlaying != false))
            }
        }
        override fun onRequestMoodScriptCategoryScriptsFailed(
            position: Int,
            errno: Int,
            errMsg: String?
        ) {
            // The failure is shown only on the list holder at this position.
            mView?.getMoodSayListPositionHolder(position)?.fail()
        }
        /**
         * 分类下请求情景成功
         */
        override fun onRequestMoodScriptCategoryScriptsSucceed(
            category: java.util.ArrayList<MoodScriptDetailEntity>?,
            position: Int
        ) {
            mView?.let {
                // Both a null and an empty result show the empty state.
                if (category.isNullOrEmpty()) {
                    it.getMoodSayListPositionHolder(position)?.empty()
                } else {
                    it.onReceivedScriptCategories(category, position)
                }
            }
        }

        /**
         * 上拉分类下情景请求失败
         */
        override fun onRequestPullMoodScriptCategoryScriptsFailed(
            categoryPosition: Int,
            position: Int,
            errno: Int,
            errMsg: String?
        ) {
            // Only position selects the holder; categoryPosition is not used.
            mView?.getMoodSayListPositionHolder(position)?.loadMoreFailed()
        }
        /**
         * 上拉分类下情景请求成功
         */
        override fun onRequestPullMoodScriptCategoryScriptsSuccess(
            categories: java.util.ArrayList<MoodScriptDetailEntity>?,
            position: Int
        ) {
            // The loaded page is appended to the list holder at this position.
            mView?.getMoodSayListPositionHolder(position)?.add(categories)
        }
        /**
         * 切换示例音频的播放与暂停
         */
        override fun pauseExampleAudioPlay() {
            // This toggles playback: a player that exists but is not playing takes the resume
            // branch, while a playing player or a null player takes the pause branch.
            val holder = mMoodSayTopAdapterHolder
            if (null != holder) {
                if (mPreviewMediaPlayer != null && !mPreviewMediaPlayer!!.isPlaying) {
                    // Setting this lets OnPrepared and onIViewResumed start playback again.
                    mJudgeWhetherUserClick = true
                    holder.loading()
                    holder.pauseVisibility(true)
                    // This only starts a prepared player; if preparation is still running, the
                    // OnPrepared listener starts the clip because the flag is now true.
                    startPreviewMediaPlayer()
                } else {
                    // Clearing the flag stops automatic restarts on resume and when preparation
                    // completes.
                    mJudgeWhetherUserClick = false
                    // The progress loop stops first so it cannot write the time back onto the
                    // stopped holder.
                    mDaemonLoopTask.stop(mExampleAudioProgressLoopRunnable)
                    holder.pauseVisibility(false)
                    holder.stop()
                    pausePreviewMediaPlayer()
                }
            }
        }
        /**
         * 生成音频代理地址
         */
        private fun processAudioUrl(audioUrl: String?): String?  =
                if (!audioUrl.isNullOrEmpty()) {
                    // The proxy server is started before the URL is generated; the key is the text
                    // of the URL's hashCode, and 11 and "" are passed as they stand.
                    ProxyManager.startServer()
                    ProxyManager.generateUrl(
                        11, audioUrl.hashCode().toString(), "",
                        audioUrl
                    )
                } else {
                    null
                }

        /**
         * 开始示例音频播放并监听播放进度
         */
        private fun startPreviewMediaPlayer(url: String?) {
            // A null or empty URL returns before touching the player, so the holder state is left
            // unchanged.
            val processAudioUrl = processAudioUrl(url)
            if (null != processAudioUrl) {
                try {
                    //创建并初始化播放器
                    val mediaPlayer = getPreviewMediaPlayer()
                    // The player is stopped before the reset below.
                    if (mediaPlayer.isPlaying) {
                        mediaPlayer.stop()
                    }
                    // reset() returns the player to the Idle state, and setDataSource is only
                    // valid in that state. Without it, switching clips on a player that already
                    // has a source throws, and the catch below shows that as a play error.
                    mPreviewMediaPlayerPrepared = false
                    mediaPlayer.reset()
                    //准备数据
                    mediaPlayer.setDataSource(processAudioUrl)
                    //开始异步准备数据
                    mediaPlayer.prepareAsync()
                } catch (e: Exception) {
                    // Any exception from setDataSource or prepareAsync is shown as a play error on
                    // the current holder.
                    mMoodSayTopAdapterHolder?.playError()
                }
            }
        }

        /**
         * 获取示例音频播放器，如果为空则初始化播放器
         */
        private fun getPreviewMediaPlayer(): MediaPlayer {
            if (null == mPreviewMediaPlayer) {
                //初始化播放器
                val volume = mModel!!.providePreviewMediaPlayerVolume()
                mPreviewMediaPlayer = MediaPlayer();
                mPreviewMediaPlayer!!.setVolume(volume, volume)
                mPreviewMediaPlayer!!.isLooping = false
                //设置播放器一些监听
                mPreviewMediaPlayer!!.setOnPreparedListener { mp ->
                    mPreviewMediaPlayerPrepared = true
                    // A prepared clip starts only when the user has not paused and the page is in
                    // the foreground; otherwise it stays prepared until onIViewResumed or the
                    // toggle starts it.
                    if (mJudgeWhetherUserClick && mDeskReceptionBackstage) {
                        mDaemonLoopTask.start(
                            mExampleAudioProgressLoopRunnable,
                            1000
                        )
                        mp?.start()
                    }
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                mPreviewMediaPlayer!!.setOnErrorListener { mp, what, extra ->
                    mPreviewMediaPlayerPrepared = false
                    mMoodSayTopAdapterHolder?.playError()
                    true
                }
                mPreviewMediaPlayer!!.setOnCompletionListener {
                    // When a clip ends, the view is asked to move on to the next script.
                    mView?.notifyNextScript()
                }
            }
            return mPreviewMediaPlayer!!
        }

        /**
         * 结束示例音频播放
         */
        private fun stopPreviewMediaPlayer() {
            // This also creates the player if none exists yet.
            val mediaPlayer = getPreviewMediaPlayer()
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
            }
            mPreviewMediaPlayerPrepared = false
            mediaPlayer.reset()
        }

        /**
         * 开始播放示例音频
         */
        private fun startPreviewMediaPlayer() {
            // Playback starts only if the player is prepared and not already playing, and the
            // progress loop is restarted with it.
            if (null != mPreviewMediaPlayer && mPreviewMediaPlayerPrepared && !mPreviewMediaPlayer!!.isPlaying) {
                mDaemonLoopTask.start(
                    mExampleAudioProgressLoopRunnable,
                    1000
                )
                mPreviewMediaPlayer!!.start()
            }
        }

        /**
         * 暂停示例音频播放
         */
        private fun pausePreviewMediaPlayer() {
            if (null != mPreviewMediaPlayer && mPreviewMediaPlayer!!.isPlaying) {
                mPreviewMediaPlayer!!.pause()
            }
        }

        /**
         * 结束并释放示例音频播放器
         */
        private fun releasePreviewMediaPlayer() {
            if (null != mPreviewMediaPlayer) {
                if (mPreviewMediaPlayer!!.isPlaying) {
                    mPreviewMediaPlayer!!.stop()
                }
                // After release the field is nulled, so a later getPreviewMediaPlayer would build
                // a new player.
                mPreviewMediaPlayer!!.release()
                mPreviewMediaPlayer = null
            }
        }



        override fun onIViewDestroyed() {
            super.onIViewDestroyed()
            // The player is released first, then the model, the loop thread and the interceptors
            // added in onIViewReceivedIntent.
            releasePreviewMediaPlayer()
            mModel?.onDestroyed()
            mDaemonLoopTask.release()
            ImmersiveHint.removeInterceptor()
            val interceptor: AppStatusConfig? = BaseApplication.getAppStatusConfig()
            interceptor?.removeInterceptor()

        }

        /**
         * 当前进行该页面时系统协调者通知
         */
        override fun onIViewResumed() {
            super.onIViewResumed()
            mDeskReceptionBackstage = true
            // On resume the clip restarts only if the user had not paused it.
            if (mJudgeWhetherUserClick) {
                mMoodSayTopAdapterHolder?.pauseVisibility(true)
                startPreviewMediaPlayer()
            }
        }

        /**
         * 当前在后台运行该页面时系统协调者通知
         */
        override fun onIViewPaused() {
            super.onIViewPaused()
            mDeskReceptionBackstage = false
            if (mJudgeWhetherUserClick) {
                // On pause a clip is paused, but the flag is kept, so onIViewResumed can restart
                // it.
                mMoodSayTopAdapterHolder?.pauseVisibility(false)
                pausePreviewMediaPlayer()
            }
        }
}
