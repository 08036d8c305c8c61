/*
 * Drives the mood singing page. It requests script categories and per-category scripts from the
 * model, relays each success or failure to the view, and plays a preview clip for the top item on
 * screen. Selecting a top page, or receiving the first script list, stops the current clip and
 * sends the new clip's URL, start time and end time through a local proxy into one lazily created
 * MediaPlayer, which plays once prepared. A background loop posts to the UI every second to show
 * the remaining time and to ask the view for the next script once the end time has passed. Two
 * flags, shared by the lifecycle callbacks and the prepared listener, decide whether a prepared
 * clip may play: one is cleared when the user pauses, the other while the view is paused.
 */
package com.pelnoren.chunk.controller.activity.mood.page.sing

import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.tools.thread.DaemonLoopThread
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.mood.page.adapter.sing.MoodSingTopAdapterHolder
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordActivity
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity
import com.pelnoren.chunk.media.v55.ProxyManager
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.chunk.model.mood.record.MoodScriptCategoryEntityV2
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2
import com.pelnoren.party.R

/**
 * 音乐心情唱歌模块主页Presenter
 */
class MoodSingPresenter : MoodSingContract.IPresenter(), MoodSingContract.IModel.ModelSubscriber {

    /**
     * Item of the selected top page, set in onTopPageSelected; null when the view is gone or gives
     * no item for that position.
     */
    private var mMoodScriptDetailEntity: MoodScriptDetailEntityV2? = null

    /**
     * Adds the immersive and app-status interceptors, which onIViewDestroyed removes again, and
     * subscribes to the model so its callbacks arrive here.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        ImmersiveHint.addInterceptor()
        BaseApplication.getAppStatusConfig()?.addInterceptor()
        mModel?.subscribe(this)

    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The first load goes through the same path a retry uses.
        onResetOnRetry()
    }

    /**
     * Requests the category list and puts the cached holder into loading, but only when both the
     * view instance and the model exist. The holder stays null until a top page is selected or the
     * delayed task after the first scripts sets it, so the loading call may do nothing.
     */
    override fun onResetOnRetry() {
        val activity = mView?.onProvideViewInstance()
        if (activity != null) {
            val model = mModel
            if (model != null) {
                model.requestMoodScriptCategories(activity)
                mMoodSingTopAdapterHolder?.loading()
            }
        }
    }

    /**
     * A beat that is already collected only shows a toast; otherwise the model is asked to add the
     * collection. A script without a beat entity is ignored.
     */
    override fun onRequestScenarioCollectOperation(info: MoodScriptDetailEntityV2) {
        val activity = mView?.onProvideViewInstance()
        if (activity != null) {
            val model = mModel
            val view = mView
            if (model != null && view != null) {
                val beatEntity = info.beatEntity
                if (beatEntity != null) {
                    if (AccompanyCollectManager.ins().isAccompanyCollected(beatEntity.beatId)) {
                        view.onReceivedToastNotify(R.string.room_collected_hint)
                    } else {
                        model.onRequestAddScenarioCollect(activity, info)
                    }
                }
            }
        }
    }

    override fun onRequestDelScenarioCollectFailed(errno: Int, errMsg: String?) {
    }


    /**
     * Holder of the previewed top item; play, pause, progress and error states are all drawn on
     * it. It is replaced on each top page change and looked up lazily when still null.
     */
    private var mMoodSingTopAdapterHolder: MoodSingTopAdapterHolder? = null
    /**
     * Last selected top position, used by the progress loop to look the holder up again.
     */
    private var mTopPagePosition = 0
    /**
     * Reloading a category repeats the scripts request for that position.
     */
    override fun onRequestMoodSingReload(position: Int) {
        requestSingMoodScript(position)
    }

    /**
     * The user-pause flag is set back to true so the new clip starts as soon as it is prepared.
     * The old clip is stopped, and its prepared flag cleared, before the new one is prepared.
     * Missing times default to 0: play from the start and run to the natural end.
     */
    override fun onTopPageSelected(position: Int) {
        mJudgeWhetherUserClick = true
        mTopPagePosition = position
        mMoodSingTopAdapterHolder = mView?.getMoodSingTopPositionHolder(mTopPagePosition)
        mMoodSingTopAdapterHolder?.loading()
        mMoodSingTopAdapterHolder?.needShowCollected()
        stopPreviewMediaPlayer()
        mMoodScriptDetailEntity = mView?.getMoodSingTopItem(position)
        mMoodScriptDetailEntity?.run {
            val url = exclusivesEntity?.url
            val startAtTime = startTime ?: 0
            val stopAtTime = endTime ?: 0
            startPreviewMediaPlayer(url, startAtTime, stopAtTime)
        }

    }

    override fun requestSingMoodScript(position: Int) {
        val activity = mView?.onProvideViewInstance()
        if (activity != null) {
            // Results come back through the onRequestMoodScriptCategoryScripts callbacks.
            mModel?.requestMoodScriptCategoryScripts(activity, position)
        }
    }

    override fun requestPullSingMoodScript(position: Int) {
        val activity = mView?.onProvideViewInstance()
        if (activity != null) {
            // Loads the next page of that category; results come back through the pull callbacks.
            mModel?.requestPullMoodScriptCategoryScripts(activity, position)
        }
    }

    /**
     * The view gets the lists first, then a non-empty list previews its first script. An empty
     * list starts no preview.
     */
    override fun onRequestMoodSingScriptsSucceed(scripts: ArrayList<MoodScriptDetailEntityV2>, categories: ArrayList<MoodScriptCategoryEntityV2>?) {
        mView?.onMoodSingScriptsSucceed(scripts, categories)

        if (scripts.size != 0) {
            val scriptDetailEntity = scripts[0]

            // Runs on the UI thread after 500 ms and looks the holder up only when none is cached,
            // while the preview below starts at once without waiting.
            Task(0, { task, _, _ ->
                if (mMoodSingTopAdapterHolder == null) {
                    mMoodSingTopAdapterHolder = mView?.getMoodSingTopPositionHolder()
                }
                mMoodSingTopAdapterHolder?.loading()

            }, null).postToUI(500L)

            val audioUrl = scriptDetailEntity.exclusivesEntity?.url
            val startAtTime = scriptDetailEntity.startTime ?: 0
            val stopAtTime = scriptDetailEntity.endTime ?: 0
            startPreviewMediaPlayer(audioUrl, startAtTime, stopAtTime)

        }
    }

    /**
     * After a collection is removed, the list item is redrawn. The pause control is then shown
     * when the player is playing or does not exist, and hidden when it exists but is not playing.
     */
    override fun onRequestDelScenarioCollectSuccess() {
        val view = mView
        if (view != null) {
            view.onReceivedScriptCategoriesNotifyItemChanged()
            mMoodSingTopAdapterHolder?.run {
                if (mPreviewMediaPlayer?.isPlaying != false) {
                    pauseVisibility(true)

                } else {
                    pauseVisibility(false)
                }
            }

        }
    }

    /**
     * Failures of the script list, the categories and the script collection all end in the same
     * failed state on the view.
     */
    override fun onRequestMoodSingScriptsFailed(errno: Int, errMsg: String?) {
        mView?.onMoodSingScriptsFailed()
    }

    override fun onRequestMoodScriptCategoriesFailed(errno: Int, errMsg: String?) {
        mView?.onMoodSingScriptsFailed()
    }

    override fun onRequestMoodScriptCollectFailed(errno: Int, errMsg: String?) {
        mView?.onMoodSingScriptsFailed()
    }

    /**
     * At the non-VIP collection limit, a dialog offers the VIP shop. Any other error only shows a
     * toast, which names the full collection for ACCOMPANIES_COLLECT_FULLED and is generic
     * otherwise.
     */
    override fun onRequestCollectMoodScriptFailed(errno: Int, errMsg: String?) {
        val activity: FragmentActivity = mView!!.onProvideViewInstance()
        if (errno == ErrorCodeConfig.ACCOMPANIES_COLLECT_NOT_VIP_FULLED) {
            val fullText = activity.getString(R.string.accompany_collect_vip_max_limit_title_1)
            val spannableStringBuilder = SpannableStringBuilder(fullText)
            val num = HelperUtils.getHelperAppInstance().accompanyCollectVipMax.toString()//非会员收藏上限
            // The limit alone is coloured. With a limit of 50, the message is title_1 + "50" +
            // title_2 and only "50" gets the colour, because SPAN_EXCLUSIVE_EXCLUSIVE keeps text
            // appended at the end out of the span.
            val start = spannableStringBuilder.length
            spannableStringBuilder.append(num)
            val end = spannableStringBuilder.length
            spannableStringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ff583c)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.append(activity.getString(R.string.accompany_collect_vip_max_limit_title_2))

            DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, spannableStringBuilder,
                    R.string.accompany_collect_open_vip, {
                // The confirm button opens the VIP shop with Origin 20 and no transition
                // animation; the cancel button has no action.
                val bundle = Bundle()
                bundle.putInt("Origin", 20)
                val intent = Intent(activity, VipShopActivity::class.java)
                intent.putExtras(bundle)
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)
            }, R.string.accompany_collect_not_open_vip, null).show()
        } else {
            mView?.run {
                onReceivedToastNotify(if (errno == ErrorCodeConfig.ACCOMPANIES_COLLECT_FULLED) R.string.golden_melody_collect_failed_by_fulled else R.string.golden_melody_collect_failed )
            }
        }
    }

    override fun onRequestCollectMoodScriptSucceedTips() {
        mView?.onReceivedToastNotify(R.string.accompany_collect_success)
    }

    override fun onRequestMoodScriptCategoryScriptsFailed(position: Int, errno: Int, errMsg: String?) {
        mView?.onReceivedRequestScriptCategoryScriptsFailed(position)
    }

    override fun onRequestMoodScriptCategoryScriptsSucceed(category: ArrayList<MoodScriptDetailEntityV2>?, position: Int) {
        mView?.onReceivedRequestScriptCategoryScriptsSucceed(category, position)
    }

    override fun onRequestPullMoodScriptCategoryScriptsFailed(categoryPosition: Int, position: Int, errno: Int, errMsg: String?) {
        // The category position is dropped; the view only gets the item position.
        mView?.onReceivedRequestScriptCategoryScriptsLoadMoreFailed(position)
    }

    override fun onRequestPullMoodScriptCategoryScriptsSuccess(categories: ArrayList<MoodScriptDetailEntityV2>?, position: Int) {
        mView?.onReceivedRequestScriptCategoryScriptsLoadMoreSucceed(position, categories)
    }

    /**
     * False only after the user pauses a playing clip through pauseExampleAudioPlay. While false,
     * view resume and pause leave playback alone, and a freshly prepared clip is not started.
     * Selecting a top page, or the user resuming, sets it back to true.
     */
    private var mJudgeWhetherUserClick = true
    /**
     * Toggles the preview from the holder's control, and does nothing while no holder is cached. A
     * playing or missing player counts as a user pause: the progress loop stops, the holder shows
     * the stopped state and the player pauses. Otherwise the holder shows loading and the clip
     * resumes, which happens only if it has been prepared.
     */
    override fun pauseExampleAudioPlay() {
        if (mMoodSingTopAdapterHolder != null) {
            if (mPreviewMediaPlayer?.isPlaying != false) {
                mJudgeWhetherUserClick = false
                mDaemonLoopTask.stop(mExampleAudioProgressLoopRunnable)
                mMoodSingTopAdapterHolder?.run {
                    pauseVisibility(false)
                    stop()
                }
                pausePreviewMediaPlayer()
            } else {
                mJudgeWhetherUserClick = true
                mMoodSingTopAdapterHolder?.run {
                    loading()
                    pauseVisibility(true)
                }
                startPreviewMediaPlayer()
            }
        }
    }


    /**
     * Starts the local proxy server and returns a proxy URL keyed by the decimal hash code of the
     * source URL, so one source URL always gets the same key. Null or empty input returns null
     * without starting the server.
     */
    private fun processAudioUrl(audioUrl: String?): String? {
        var url: String? = null
        if (!audioUrl.isNullOrEmpty()) {
            ProxyManager.startServer()
            url = ProxyManager.generateUrl(
                    11,
                    audioUrl.hashCode().toString(),
                    "",
                    audioUrl)
        }
        return url
    }

    /**
     * Created once by previewMediaPlayer and reused for every clip until releasePreviewMediaPlayer
     * nulls it.
     */
    private var mPreviewMediaPlayer: MediaPlayer? = null
    /**
     * True from onPrepared until the next stop, reset or error; the no-argument
     * startPreviewMediaPlayer resumes only while it is true.
     */
    private var mPreviewPrepared = false
    /**
     * Background loop that runs the progress runnable every 1000 ms between start and stop.
     */
    private val mDaemonLoopTask = DaemonLoopThread("MoodRecordDT")
    /**
     * A null or empty URL yields no proxied source, and the current clip keeps playing. Failures
     * in reset, setDataSource or prepareAsync are shown as a play error.
     */
    private fun startPreviewMediaPlayer(audioUrl: String?, startAtTime: Int, stopAtTime: Int) {
        processAudioUrl(audioUrl)?.let { source ->
            try {
                // Getting the player also stores this clip's start and end times in the prepared
                // listener before preparation begins.
                previewMediaPlayer(startAtTime, stopAtTime).run {
                    if (this.isPlaying) {
                        stop()
                    }
                    // The flag is cleared so a resume cannot start a player that is being
                    // re-prepared. reset returns a used player to the idle state that
                    // setDataSource requires, and prepareAsync later calls onPreparedListener.
                    mPreviewPrepared = false
                    reset()
                    setDataSource(source)
                    prepareAsync()
                }
            } catch (e: Exception) {
                mMoodSingTopAdapterHolder?.playError()
            }
        }
    }

    /**
     * Creates the player on first use with the model's volume, no looping and the shared
     * listeners; mModel must be set by then. Natural completion asks the view for the next script.
     */
    private fun previewMediaPlayer(startAtTime: Int, stopAtTime: Int): MediaPlayer {
        if (mPreviewMediaPlayer == null) {
            val volume = mModel!!.providePreviewMediaPlayerVolume()
            mPreviewMediaPlayer = MediaPlayer().apply {
                setVolume(volume, volume)
                isLooping = false
                setOnPreparedListener(onPreparedListener)
                // Clears the prepared flag, shows a play error and returns true, which marks the
                // error as handled, so the completion listener is not called for it.
                setOnErrorListener { _, what, extra ->
                    mPreviewPrepared = false
                    mMoodSingTopAdapterHolder?.playError()
                    true
                }
                setOnCompletionListener {
                    mView?.notifyNextScript()
                }
            }
        }
        // Runs on every call, not only on creation, so each new clip replaces the previous times.
        onPreparedListener.run {
            this.startAtTime = startAtTime
            this.stopAtTime = stopAtTime
        }
        return mPreviewMediaPlayer!!
    }

    private fun stopPreviewMediaPlayer() {
        // Clearing the flag and resetting to idle keep a resume from playing the old clip; the
        // player object is kept for reuse.
        mPreviewPrepared = false
        mPreviewMediaPlayer?.run {
            if (isPlaying) {
                stop()
            }
            reset()
        }
    }

    /**
     * This only resumes a player that exists, has prepared its clip and is not playing. It does
     * nothing before the first clip has been set, because isPlaying on null is not false.
     */
    private fun startPreviewMediaPlayer() {
        if (mPreviewPrepared && mPreviewMediaPlayer?.isPlaying == false) {
            // The progress loop is restarted here because a user pause stops it.
            mDaemonLoopTask.start(mExampleAudioProgressLoopRunnable, 1000L)
            mMoodSingTopAdapterHolder?.loading()
            mPreviewMediaPlayer?.start()
        }
    }

    /**
     * Pauses without stopping the progress loop, which skips its work while nothing plays. The
     * prepared flag stays true so the clip can resume.
     */
    override fun pausePreviewMediaPlayer() {
        mPreviewMediaPlayer?.run {
            if (isPlaying) {
                pause()
            }
        }
    }


    override fun openActivity(info: MoodScriptDetailEntityV2) {
        val view = mView
        if (view != null) {
            // The preview is paused before the record activity opens, with the script's beat and
            // the script itself passed on.
            pausePreviewMediaPlayer()
            SongsMoodRecordActivity.openWithPartMode(view.onProvideViewInstance(), null, info.beatEntity, false, null, null, info,false, 0)
        }
    }

    private fun releasePreviewMediaPlayer() {
        mPreviewMediaPlayer?.run {
            if (isPlaying) {
                stop()
            }
            release()
            // Nulling the field makes the next clip build a new player.
            mPreviewMediaPlayer = null
        }
    }

    /**
     * Releases the player, lets the model clean up, releases the loop thread and removes both
     * interceptors added in onIViewReceivedIntent.
     */
    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        releasePreviewMediaPlayer()
        mModel?.onDestroyed()
        mDaemonLoopTask.release()
        ImmersiveHint.removeInterceptor()
        BaseApplication.getAppStatusConfig()?.removeInterceptor()
    }

    /**
     * True while the view is resumed. onPrepared starts a clip only when both this and
     * mJudgeWhetherUserClick are true, so a clip prepared in the background waits for
     * onIViewResumed.
     */
    private var mDeskReceptionBackstage = true
    override fun onIViewResumed() {
        super.onIViewResumed()
        mDeskReceptionBackstage = true
        if (mJudgeWhetherUserClick) {
            mMoodSingTopAdapterHolder?.pauseVisibility(true)
            startPreviewMediaPlayer()
        }
        // Marks the current mood accompany source as singing on every resume.
        BaseApplication.getAppStatusConfig()?.setCurrentMoodAccompanySource("singing")

    }

    override fun onIViewPaused() {
        super.onIViewPaused()
        // Cleared first, so a clip that finishes preparing while the view is paused does not
        // start.
        mDeskReceptionBackstage = false
        if (mJudgeWhetherUserClick) {
            mMoodSingTopAdapterHolder?.pauseVisibility(false)
            pausePreviewMediaPlayer()
        }
    }

    /**
     * Runs every second on the loop thread but does its work on the UI thread, and only while the
     * player is playing. The end point is stopAtTime, or the full duration when stopAtTime is 0 or
     * less, and the remaining whole seconds shown never go below 0. For example, stopAtTime 30000
     * at position 12500 shows 17, since 17500 / 1000 is 17 in integer division.
     */
    private var mExampleAudioProgressLoopRunnable = object : Runnable {
        // Copied from the prepared listener each time a clip is prepared.
        var stopAtTime = 0
        override fun run() {
            mView!!.onPostToUi {
                mPreviewMediaPlayer?.let { mp ->
                    if (mp.isPlaying) {
                        val duration = if (stopAtTime <= 0) {
                            mp.duration
                        } else {
                            stopAtTime
                        }
                        val curPosition = mp.currentPosition
                        mView?.onProvideViewInstance()?.let { activity ->
                            val timeProgressFormatter = ((duration - curPosition) / 1000).run {
                                activity.resources.getString(R.string.room_time_formatter, if (this < 0) 0 else this)
                            }
                            // When no holder is cached, it is looked up again by the last selected
                            // position.
                            if (mMoodSingTopAdapterHolder == null) {
                                mMoodSingTopAdapterHolder = mView?.getMoodSingTopPositionHolder(mTopPagePosition)
                            }
                            mMoodSingTopAdapterHolder?.progress(timeProgressFormatter)
                        }
                        // A positive end time that the position has reached moves on to the next
                        // script: stopAtTime 30000 at position 30200 calls notifyNextScript. A
                        // stopAtTime of 0 never does, leaving that to the completion listener.
                        if (stopAtTime in 1..curPosition) {
                            mView?.notifyNextScript()
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds each clip's times, set by previewMediaPlayer before prepareAsync runs. On preparation
     * it marks the player prepared and passes the end time to the progress loop. Only when the
     * user has not paused and the view is resumed does it start the loop and playback.
     */
    private val onPreparedListener = object : MediaPlayer.OnPreparedListener {
        var startAtTime = 0
        var stopAtTime = 0
        override fun onPrepared(mp: MediaPlayer?) {
            mPreviewPrepared = true
            mExampleAudioProgressLoopRunnable.stopAtTime = stopAtTime
            val play = mJudgeWhetherUserClick && mDeskReceptionBackstage
            if (play) {
                mDaemonLoopTask.start(mExampleAudioProgressLoopRunnable, 1000L)
            }
            mp?.let {
                if (play) {
                    it.start()
                }
                // Seeks only to a start time inside the clip, after start() when playing. On API
                // 26 and above, SEEK_CLOSEST seeks to the exact position rather than a sync frame.
                // A start time of 0, or one at or past the duration, plays from the beginning.
                if (startAtTime > 0 && startAtTime < it.duration) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        it.seekTo(startAtTime.toLong(), MediaPlayer.SEEK_CLOSEST)
                    } else {
                        it.seekTo(startAtTime)
                    }
                }
            }
        }
    }


}
