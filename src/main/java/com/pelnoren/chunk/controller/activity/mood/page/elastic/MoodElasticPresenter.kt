/*
 * Presenter for a mood screen that lists notation scripts by category and previews the selected
 * top-page script's audio. Model callbacks arrive here because the presenter subscribes itself on
 * intent receipt, and it forwards their results to the view and to list holders. A lazily built
 * MediaPlayer plays a proxied URL of each template's audio. While it plays, a daemon loop hands a
 * UI runnable to the view; that runnable feeds the playback position to the chord and pitch record
 * consumers and refreshes the remaining-time text. The current top-page holder, the player and
 * several flags are shared by page selection, pause/resume and the player callbacks, so their
 * order matters.
 */
package com.pelnoren.chunk.controller.activity.mood.page.elastic

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.tools.thread.DaemonLoopThread
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.mood.page.adapter.elastic.MoodElasticTopAdapterHolder
import com.pelnoren.chunk.controller.activity.mood.record.play.PlayMoodRecordActivity
import com.pelnoren.chunk.controller.activity.mood.record.tool.MusicInstrumentAccompaniedRecordConsumer
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity
import com.pelnoren.chunk.media.v55.ProxyManager
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.chunk.model.mood.accompanied.ChordPressRecordEntity
import com.pelnoren.chunk.model.mood.accompanied.NotationCategoryEntity
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity
import com.pelnoren.chunk.model.mood.accompanied.PitchRecordEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.user.social.FriendsData
import com.pelnoren.party.R

import java.util.ArrayList

class MoodElasticPresenter:MoodElasticContract.IPresenter() , MoodElasticContract.IModel.ModelSubscriber{
    /**
     * Progress loop started with the UI-posting runnable and an interval argument of 30 whenever
     * preview starts; stopped on a user pause and released in onIViewDestroyed.
     */
    private val mDaemonLoopTask = DaemonLoopThread("MoodRecordDT")
    /**
     * Holder of the currently shown top page; replaced on each page selection and refetched by
     * mTopPagePosition in the progress runnable if still null.
     */
    private var mMoodElasticTopAdapterHolder:MoodElasticTopAdapterHolder? = null
    private var mTopPagePosition = 0
    private var mPreviewMediaPlayer: MediaPlayer? = null
    /**
     * True only between the player's onPrepared and the next reset or error; the no-argument
     * startPreviewMediaPlayer refuses to start without it.
     */
    private var mPreviewPrepared = false
    private var mNotationDetailEntity:NotationEntity? = null
    /**
     * Stays true unless pauseExampleAudioPlay pauses playback; while false, a prepared player does
     * not auto-start and onIViewResumed does not restart it.
     */
    private var mJudgeWhetherUserClick = true
    /**
     * False between onIViewPaused and onIViewResumed, so an asynchronous prepare finishing in the
     * background does not start audio.
     */
    private var mDeskReceptionBackstage = true
    /**
     * Throttle for the time text: from 0 the first playing tick updates text and sets 1, ticks at
     * 1..10 only increment, and the tick at 11 resets to 0 and updates, so text refreshes every
     * 11th tick while records are consumed on every tick.
     */
    private var mNeedRefreshCount = 0

    /**
     * Built in onIViewReceivedIntent; consumers receive this reference at construction, so they
     * must be created after it is assigned.
     */
    private var mChordConsumeListener: MusicInstrumentAccompaniedRecordConsumer.MusicInstrumentAccompaniedRecordConsumerListener<ChordPressRecordEntity>? = null
    private var mChordPressRecord: MusicInstrumentAccompaniedRecordConsumer<ChordPressRecordEntity>? =
        null

    private var mPitchRecordListener: MusicInstrumentAccompaniedRecordConsumer.MusicInstrumentAccompaniedRecordConsumerListener<PitchRecordEntity>? = null
    private var mPitchRecordList: MusicInstrumentAccompaniedRecordConsumer<PitchRecordEntity>? =
        null



    /**
     * Registers the immersive and app-status interceptors that onIViewDestroyed removes, and
     * subscribes to the model so its callbacks reach this presenter.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        ImmersiveHint.addInterceptor()
        val appStatusConfig = BaseApplication.getAppStatusConfig()
        appStatusConfig?.addInterceptor()
        mModel?.subscribe(this)

        // Hit records trigger the hit animation and other records pass their chord name; nothing
        // happens when the view is not an IView or the record is null.
        mChordConsumeListener = MusicInstrumentAccompaniedRecordConsumer.MusicInstrumentAccompaniedRecordConsumerListener { single ->
            val view = mView as? MoodElasticContract.IView
            if (view == null || single == null) return@MusicInstrumentAccompaniedRecordConsumerListener

            mMoodElasticTopAdapterHolder?.apply {
                if (single.isHit) onReceivedHitClicked() else onReceivedChordClicked(single.name)
            }
        }

        // The holder receives the offset pitch shifted by 6, e.g. a pitchValueWithOffset of -2 is
        // shown at 4.
        mPitchRecordListener = MusicInstrumentAccompaniedRecordConsumer.MusicInstrumentAccompaniedRecordConsumerListener{ single ->
            mMoodElasticTopAdapterHolder?.apply {
                // 音调显示上下移动
                onReceivedPitchClicked(single.pitchValueWithOffset + 6)
            }
        }
    }

    /**
     * Progress is MediaPlayer.currentPosition in milliseconds; each consumer receives the same
     * position on every playing tick.
     */
    private fun consumeRecord(progress:Int){
        mChordPressRecord?.consume(progress)
        mPitchRecordList?.consume(progress)
    }

    /**
     * First load goes through the same path as a retry.
     */
    override fun onIViewCreated() {
        super.onIViewCreated()
        onResetOnRetry()
    }

    /**
     * 重置重试 调用
     */
    override fun onResetOnRetry() {
        // Skipped entirely without a model; the loading state only shows if a top-page holder has
        // already been selected.
        mModel?.let {
            it.requestNotationCategories(mView?.onProvideViewInstance() as Context?)
            mMoodElasticTopAdapterHolder?.loading()
        }
    }

    override fun onRequestAddScenarioCollect(info: NotationEntity) {
        mModel?.onRequestAddScenarioCollect(mView?.onProvideViewInstance() as Context?,info)
    }

    override fun onRequestScenarioCollectOperation(info: NotationEntity) {
        // The model label lets the inner block call the model's method while the receiver is the
        // related accompany; a non-FragmentActivity view or a missing related accompany ends the
        // request silently.
        mModel?.run model@{
            val context = mView?.onProvideViewInstance() as? FragmentActivity
            context?:return
            info.relatedAccompany?.run {
                val id = this.beatId
                // An already-collected accompany only produces a toast instead of a second add
                // request.
                if (AccompanyCollectManager.ins().isAccompanyCollected(id)) {
                    mView?.onReceivedToastNotify(R.string.room_collected_hint)
                }else{
                    this@model.onRequestAddScenarioCollect(context,info)
                }
            }
        }
    }

    override fun onRequestMoodElasticReload(position: Int) {
        requestElasticNotation(position)
    }

    /**
     * Follows the template's user; a non-FragmentActivity view aborts before any request.
     */
    override fun onRequestFollowExampleUser(info: NotationEntity) {
        val context = mView?.onProvideViewInstance() as? FragmentActivity
        context?:return
        val userEntity = info.template?.user
        FriendsData(context).addAttention(userEntity,FollowConfig.FollowSource.MOOD_FOLLOW.source,object :FriendsData.AttentionListener(){
            override fun onSuccess(t: FollowResponseOfPostEntity) {
                val followRelationShip = t.relationShip
                mMoodElasticTopAdapterHolder?.let {
                    // The follow state is applied only if the current holder still shows the same
                    // notation, since the page may change while the request is pending.
                    if (it.comparison(info.notationId)) it.isShowFollowed(followRelationShip)
                }
            }
        })
    }


    /**
     * The click flag is reset so the new page auto-plays once prepared; the old holder is shown
     * loading and the old audio stopped before the holder is swapped.
     */
    override fun onTopPageSelected(position:Int) {
        mJudgeWhetherUserClick = true
        mTopPagePosition = position
        mMoodElasticTopAdapterHolder?.loading()
        // Creates the player if none exists yet, then leaves it reset and unprepared.
        stopPreviewMediaPlayer()
        mMoodElasticTopAdapterHolder = mView?.getMoodElasticTopPositionHolder(position)
        mMoodElasticTopAdapterHolder?.needShowCollected()
        mNotationDetailEntity = mView?.getMoodElasticTopItem(position)
        // When the new item or its template is missing, the method returns before touching the
        // existing consumers.
        if (mNotationDetailEntity==null)return
        val template = mNotationDetailEntity?.template
        if (template==null)return
        // Only starts asynchronous preparation; playback begins in onPrepared if both flags allow
        // it.
        startPreviewMediaPlayer(template.audioUrl)

        val chordPressRecords  = template.playbackChords
        // A consumer is created only when the new template has records; otherwise no consumer is
        // kept for this page.
        mChordPressRecord = if(chordPressRecords!=null && chordPressRecords.isNotEmpty()) MusicInstrumentAccompaniedRecordConsumer(chordPressRecords.toList(),mChordConsumeListener) else null

        val pitchRecordList = mNotationDetailEntity!!.template.playbackPitches
        mPitchRecordList = if (pitchRecordList!=null && pitchRecordList.isNotEmpty()) MusicInstrumentAccompaniedRecordConsumer(pitchRecordList.toList(),mPitchRecordListener) else null//音调计算

        mMoodElasticTopAdapterHolder?.resetLyric()
        // Both consumers are rewound to position 0 because preview restarts from the beginning;
        // a missing consumer is skipped.
        mChordPressRecord?.init(0)
        mPitchRecordList?.init(0)
    }

    /**
     * Each position triggers two model requests, one for its scripts and one for their count.
     */
    override fun requestElasticNotation(position: Int) {
        mModel?.apply {
            requestNotationCategoryScripts(mView?.onProvideViewInstance() as Context?,position)
            requestNotationCategoryScriptsCount(mView?.onProvideViewInstance() as Context?,position)
        }
    }

    /**
     * 请求分类多页
     */
    override fun requestPullElasticNotation(position: Int) {
        mModel?.requestPullNotationCategoryScripts(mView?.onProvideViewInstance() as Context?,position)
    }


    /**
     * Unlike page selection, a consumer is replaced here only when the first template has records,
     * so an earlier consumer survives otherwise.
     */
    override fun onRequestMoodElasticScriptsSucceed(scripts: java.util.ArrayList<NotationEntity>,categories:java.util.ArrayList<NotationCategoryEntity>?) {
        if ( scripts.size != 0) {
            val item = scripts[0]
            val template = item.template
            if (template!=null) {
                startPreviewMediaPlayer(template.audioUrl)
                val chordPressRecords = template.playbackChords
                if(chordPressRecords!=null && chordPressRecords.isNotEmpty()) mChordPressRecord = MusicInstrumentAccompaniedRecordConsumer(chordPressRecords.toList(),mChordConsumeListener)

                val pitchRecordList = item.template.playbackPitches
                if (pitchRecordList!=null && pitchRecordList.isNotEmpty()) mPitchRecordList = MusicInstrumentAccompaniedRecordConsumer(pitchRecordList.toList(),mPitchRecordListener)//音调计算

                // The first script is previewed right away because no page-selected event fires
                // for the initial page; a missing consumer is skipped as on page selection.
                mChordPressRecord?.init(0)
                mPitchRecordList?.init(0)
            }
        }

        // The view receives the scripts, then the categories, then the success signal, even when
        // the script list is empty.
        mView?.run {
            onMoodElasticScripts(scripts)
            onReceivedScriptCategories(categories)
            onReceivedMoodRequestSucceed()
        }
    }

    /**
     * A player that exists and is idle shows the paused state; a playing or absent player shows
     * the playing state, because a null isPlaying is not equal to false.
     */
    override fun onRequestDelScenarioCollectSuccess() {
        mView?.run {
            onReceivedScriptCategoriesNotifyItemChanged()
            mMoodElasticTopAdapterHolder?.let {
                if (mPreviewMediaPlayer?.isPlaying == false) {
                    it.pauseVisibility(false)
                }else{
                    it.pauseVisibility(true)
                }
            }
        }

    }

    override fun onRequestDelScenarioCollectFailed(errno: Int, errMsg: String?) {}


    /**
     * All three request failures below lead to the same generic error view.
     */
    override fun onRequestMoodElasticScriptsFailed(errno: Int, errMsg: String?) {
        mView?.onReceivedMoodRequestError()
    }

    override fun onRequestNotationCategoriesFailed(errno: Int, errMsg: String?) {
        mView?.onReceivedMoodRequestError()
    }

    override fun onRequestNotationCollectFailed(errno: Int, errMsg: String?) {
        mView?.onReceivedMoodRequestError()
    }

    /**
     * Requires a non-null FragmentActivity view. The not-VIP-full code shows a dialog and returns;
     * any other code only shows a toast.
     */
    override fun onRequestCollectNotationFailed(errno: Int, errMsg: String?) {
        mView!!.run {
            val activity = this.onProvideViewInstance() as FragmentActivity
            if (errno ==ErrorCodeConfig.ACCOMPANIES_COLLECT_NOT_VIP_FULLED){
                val maxLimitTitle1Prefix = activity.getString(R.string.accompany_collect_vip_max_limit_title_1)
                // The text is prefix, then the VIP limit in highlight color, then suffix; e.g. a
                // 10-character prefix and limit 50 give a span over characters 10 to 12.
                val builder = SpannableStringBuilder(maxLimitTitle1Prefix)
                val vipMaxLimit = HelperUtils.getHelperAppInstance().accompanyCollectVipMax.toString()
                val initLength = builder.length
                builder.append(vipMaxLimit)
                val endLength = builder.length
                builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity,R.color.color_ff583c)),initLength,endLength,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.append(activity.getString(R.string.accompany_collect_vip_max_limit_title_2))
                // The confirm action opens the VIP shop with an Origin extra of 20 and no
                // transition animation; the cancel action is null.
                DialogHint.make(DialogConfig.Type.Cancelable,1,activity,builder,R.string.accompany_collect_open_vip,{
                    val bundle = Bundle()
                    bundle.putInt("Origin",20)
                    val intent = Intent(activity,VipShopActivity::class.java)
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                    activity.overridePendingTransition(0,0)
                },R.string.accompany_collect_not_open_vip,null).show()
                return
            }

            // A full-collection code picks its own message; every other code gets the generic
            // failure text.
            ToastUtils.showText(if (errno==ErrorCodeConfig.ACCOMPANIES_COLLECT_FULLED)R.string.golden_melody_collect_failed_by_fulled else R.string.golden_melody_collect_failed)
        }
    }

    override fun onRequestNotationCategoryScriptsFailed(position: Int, errno: Int, errMsg: String?) {
        mView?.apply {
            getMoodElasticListPositionHolder(position)?.fail()
        }

    }

    override fun onRequestNotationCategoryScriptsSucceed(category: ArrayList<NotationEntity>?, position: Int) {
        mView?.apply {
            // A null or empty result shows the list holder's empty state instead of passing an
            // empty list to the view.
            if(category == null || category.size == 0) getMoodElasticListPositionHolder(position)?.empty() else onReceivedScriptCategories(category,position )
        }
    }

    override fun onRequestPullNotationCategoryScriptsFailed(categoryPosition: Int, position: Int, errno: Int, errMsg: String?) {
        mView?.apply {
            // A failed page load only ends the load-more state, so items already shown stay.
            getMoodElasticListPositionHolder(position)?.loadMoreCompleted()
        }
    }

    override fun onRequestPullNotationCategoryScriptsSuccess(categories: ArrayList<NotationEntity>?, position: Int) {
        mView?.apply{
            // The result is passed on even when null; the holder decides how to handle it.
            getMoodElasticListPositionHolder(position)?.add(categories)
        }
    }

    override fun onRequestCollectNotationSucceedTips() {
        mView?.onReceivedToastNotify(R.string.accompany_collect_success)
    }

    /**
     * Toggles preview: an existing idle player resumes and re-enables auto-play, while a playing
     * or absent player takes the pause branch and stops the progress loop.
     */
    override fun pauseExampleAudioPlay() {
        mMoodElasticTopAdapterHolder?.run {
            if (mPreviewMediaPlayer?.isPlaying == false) {
                mJudgeWhetherUserClick = true
                loading()
                pauseVisibility(true)
                // Starts only if already prepared; otherwise onPrepared starts it because the
                // click flag is now true.
                startPreviewMediaPlayer()
            } else {
                mJudgeWhetherUserClick = false
                mDaemonLoopTask.stop(mExampleAudioProgressLoopRunnable)
                pauseVisibility(false)
                stop()
                pausePreviewMediaPlayer()
            }
        }
    }

    /**
     * Null or empty input returns null, which makes the caller skip playback; otherwise the local
     * proxy server is started and a proxied URL is built with the source URL's hashCode as its
     * key.
     */
    private fun processAudioUrl(url: String?): String? {
        var result: String? = null

        if (url != null && url.isNotEmpty()) {
            ProxyManager.startServer()
            result = ProxyManager.generateUrl(
                11, url.hashCode().toString(),
                "", url
            )
        }

        return result
    }

    /**
     * Stops and resets before setting the new source so the player can accept it, and clears
     * mPreviewPrepared until the asynchronous prepare completes.
     */
    private fun startPreviewMediaPlayer(url: String?) {
        val audioUrl = processAudioUrl(url)
        if (audioUrl != null) {
            try {
                val mediaPlayer = getPreviewMediaPlayer()
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.stop()
                }
                mediaPlayer.reset()
                mPreviewPrepared = false
                mediaPlayer.setDataSource(audioUrl)
                mediaPlayer.prepareAsync()
            } catch (e: Exception) {
                mMoodElasticTopAdapterHolder?.playError()
            }

        }
    }



    /**
     * Lazily builds one player and needs a non-null model for the volume. The listeners installed
     * here serve every later source.
     */
    private fun  getPreviewMediaPlayer(): MediaPlayer {
        if (mPreviewMediaPlayer == null) {
            val volume = mModel!!.providePreviewMediaPlayerVolume()
            mPreviewMediaPlayer = MediaPlayer()
            mPreviewMediaPlayer?.setVolume(volume, volume)
            mPreviewMediaPlayer?.setLooping(false)
            mPreviewMediaPlayer?.setOnPreparedListener {
                mPreviewPrepared = true
                // When auto-play is blocked, the player stays prepared so a later no-argument
                // start can begin at once.
                if (mJudgeWhetherUserClick&& mDeskReceptionBackstage) {
                    mDaemonLoopTask.start(mExampleAudioProgressLoopRunnable, 30)
                    it.start()
                }else return@setOnPreparedListener
            }
            mPreviewMediaPlayer?.setOnErrorListener { _, _, _ ->
                mPreviewPrepared = false
                mMoodElasticTopAdapterHolder?.playError()
                // Returning true marks the error as handled, so the completion listener is not
                // called for it.
                true
            }
            mPreviewMediaPlayer?.setOnCompletionListener {
                // Natural end of a preview asks the view to move to the next script.
                mView?.notifyNextScript()

            }
        }

        return mPreviewMediaPlayer!!
    }

    /**
     * Leaves the player in the idle state so a new data source can be set; it creates the player
     * if absent.
     */
    private fun stopPreviewMediaPlayer() {
        mPreviewPrepared = false
        val mediaPlayer = getPreviewMediaPlayer()
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.reset()
    }

    /**
     * Starts only a prepared, idle player and restarts the progress loop along with it.
     */
    private fun startPreviewMediaPlayer() {
        val mediaPlayer = mPreviewMediaPlayer
        if (mediaPlayer != null && mPreviewPrepared && !mediaPlayer.isPlaying) {
            mDaemonLoopTask.start(mExampleAudioProgressLoopRunnable, 30)
            mediaPlayer.start()
        }
    }

    /**
     * The progress loop keeps running after a pause, but the UI runnable does nothing while the
     * player is not playing.
     */
    override fun pausePreviewMediaPlayer() {
        mPreviewMediaPlayer?.run {
            if (this.isPlaying) this.pause()
        }
    }

    /**
     * Runs on the daemon loop and only hands the UI runnable to the view's onPostToUi; it requires
     * a non-null view.
     */
    private val mExampleAudioProgressLoopRunnable =  Runnable { (mView!! as MoodElasticContract.IView).onPostToUi(mExampleAudioProgressUIRunnable) }

    private val mExampleAudioProgressUIRunnable = Runnable {
        mPreviewMediaPlayer?.run {
            if (this.isPlaying) {
                val currentPosition = this.currentPosition
                consumeRecord(currentPosition)
                if (mNeedRefreshCount !=0 && mNeedRefreshCount <=10){
                    mNeedRefreshCount++
                    return@run
                }else{
                    mNeedRefreshCount = 0
                }

                // Remaining whole seconds by integer division, e.g. duration 185000 and position
                // 62500 give 122.
                val time = (this.duration - currentPosition) / 1000
                (mView as? MoodElasticContract.IView)?.apply {
                    this.onProvideViewInstance()?.let {
                        val format = it.resources.getString(R.string.room_time_formatter,time)
                        // Refetches the holder by the stored page position when none is set yet.
                        if (mMoodElasticTopAdapterHolder == null)
                            mMoodElasticTopAdapterHolder = mView?.getMoodElasticTopPositionHolder(mTopPagePosition)
                        mMoodElasticTopAdapterHolder?.progress(format)
                    }
                }
                mNeedRefreshCount++
            } else {
               return@Runnable
            }
        }


    }

    override fun openActivity(info: NotationEntity) {
        mView?.run {
            // Opens the playback screen with the notation's id, related accompany and template.
            PlayMoodRecordActivity.open(this.onProvideViewInstance(),info.notationId,info.relatedAccompany,null,info.template,null)
        }
    }

    /**
     * The field is cleared after release so that a later getPreviewMediaPlayer builds a fresh
     * player.
     */
    private fun releasePreviewMediaPlayer() {
        mPreviewMediaPlayer?.apply {
            if (this.isPlaying) {
                this.stop()
            }
            this.release()
            mPreviewMediaPlayer = null
        }
    }

    /**
     * Releases the player before the model and the loop, then removes the interceptors added in
     * onIViewReceivedIntent.
     */
    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        releasePreviewMediaPlayer()
        mModel?.onDestroyed()
        mDaemonLoopTask.release()
        ImmersiveHint.removeInterceptor()
        (BaseApplication.getAppStatusConfig())?.removeInterceptor()
    }

    /**
     * Playback restarts only if the user had not paused it; a player still preparing starts in
     * onPrepared now that the background flag is true again.
     */
    override fun onIViewResumed() {
        super.onIViewResumed()
        mDeskReceptionBackstage = true
        if (mJudgeWhetherUserClick){
            mMoodElasticTopAdapterHolder?.pauseVisibility(true)
            startPreviewMediaPlayer()
        }
        (BaseApplication.getAppStatusConfig())?.currentMoodAccompanySource = "notation"

    }

    /**
     * Clearing the background flag first keeps a pending prepare from starting audio; a
     * user-paused preview is left as it is.
     */
    override fun onIViewPaused() {
        super.onIViewPaused()
        mDeskReceptionBackstage = false
        if (mJudgeWhetherUserClick){
            mMoodElasticTopAdapterHolder?.pauseVisibility(false)
            pausePreviewMediaPlayer()
        }
    }




}
