/*
 * Drives the chorus list screen. It picks which list to load from the type read off the launch
 * intent, sends paging requests to the model and relays the results to the view. It plays one
 * chorus item at a time through the shared MediaPlayerManager and tags each playback with its own
 * hashCode, so player events from other owners are ignored. onIViewCreated registers the result
 * launcher, the model listener and the player listener before the first request; the launcher
 * later passes edits made on the detail page back to the view.
 */
package com.pelnoren.chunk.controller.activity.chorus

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type
import com.pelnoren.chunk.controller.activity.mood.record.chorus.ChorusMoodRecordActivity
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordPartInfo
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.media.v55.MediaPlayListener
import com.pelnoren.chunk.media.v55.MediaPlayerManager
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

class ChorusHomePresenter: ChorusHomeContract.IPresenter(), ChorusHomeContract.IModel.IRequestChorusListListener, MediaPlayListener {

    /**
     * One of "friend", "hot" or "recommend". It selects the request in requestChorusList and the
     * accompany source on resume, and stays "friend" when the intent carries no type.
     */
    private var type = "friend"

    private var mStartActivityLauncher : ActivityResultLauncher<Intent>? = null // 跳转到详情页

    /**
     * Feed id of the item this presenter last started; null means nothing is playing from here.
     * playStarted becomes true on the first progress report above zero, and stopPlay resets it.
     */
    private var currentPlayId: String? = null
    private var playStarted = false


    /**
     * The model listener is set before requestChorusList(0), so the first page's result has
     * somewhere to go.
     */
    override fun onIViewCreated() {
        initActivityLauncher()
        mModel.setCallback(this)
        MediaPlayerManager.ins().playPageCreate()
        MediaPlayerManager.ins().registerPlayListener(this)
        requestChorusList(0)
    }

    override val currentType: String
        get() = type

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        intent?: return
        if (intent.hasExtra("chorus_type ")) {
            type = intent.getStringExtra("chorus_type ") ?: "friend"
        }
    }

    /**
     * Registers only once, and only when the fragment is attached to an activity. On RESULT_OK
     * with data, missing extras fall back to status -1, comment count 0 and price 0 before the
     * view updates the single item.
     */
    private fun initActivityLauncher() {
        val activity  = mView.onProvideViewInstance() as Fragment
        val context = activity.activity
        if (mStartActivityLauncher == null && context != null) {
            mStartActivityLauncher = activity.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    it.data?: return@registerForActivityResult
                    val singSongResult = it.data?.getParcelableExtraCompat("data", BaseMoodInfo::class.java)
                    val feedId = it.data?.getStringExtra("mood_id")
                    val status = it.data?.getIntExtra("mood_status", -1) ?: -1
                    val commentNum = it.data?.getIntExtra("mood_comment_num", 0) ?: 0
                    val price = it.data?.getLongExtra("mood_detail_gift_price", 0L) ?: 0L
                    mView.refreshSingleMoodData(singSongResult, feedId, status, commentNum,price)
                }
            }
        }
    }

    override fun onChorusListSuccess(moodList: List<BaseMoodInfo>, offset: Long) {
        mView.onChorusListDataSuccess(moodList, offset)
    }

    override fun onChorusListFailed(errCode: Int, errMsg: String?, offset: Long) {
        mView.onChorusListDataFailed(errCode, errMsg, offset)
    }

    /**
     *@function 请求
     */
    override fun requestChorusList(offset: Long) {
        // Returns without showing loading if the fragment has no activity. An offset of 0 marks
        // the first page, giving showLoading(true); a type outside the three branches sends no
        // request.
        val context = mView.onProvideViewInstance().activity ?: return
        mView.showLoading(offset == 0L)
        when(type){
            "friend" -> {
                mModel.requestChorusBuddyList(context, offset)
            }
            "hot" -> {
                mModel.requestChorusHotList(context, offset)
            }
            "recommend" -> {
                mModel.requestChorusRecommendList(context, offset)
            }
        }
    }


    /**
     * The currentPlayId parameter is the id the view reports as playing. If it matches this
     * presenter's id, playback stops first; a new playback starts only when that id differs from
     * the tapped item. So tapping the playing item stops it, and tapping another item stops the
     * old one and plays the new one.
     */
    override fun playSound(moodInfo:BaseMoodInfo, currentPlayId: String?) {
        if (currentPlayId != null && currentPlayId == this.currentPlayId) {
            stopPlay()
        }
        if (currentPlayId != moodInfo.feedId) {
            this.currentPlayId = moodInfo.feedId
            MediaPlayerManager.ins().play(
                moodInfo.video, moodInfo.feedId,
                null,
                moodInfo.boardFirstTime,
                hashCode(),
                false
            )
        }
    }

    override fun stopPlay() {
        MediaPlayerManager.ins().stopPlayback()
        currentPlayId = null
        playStarted = false
    }

    /**
     * Clears the view's play state and stops the player, but only when this presenter has a
     * playback in progress.
     */
    override fun onIViewPaused() {
        if (!currentPlayId.isNullOrEmpty()){
            mView.stopPlay()
            stopPlay()
        }
    }

    /**
     * Maps the list type to the accompany source label, e.g. "hot" becomes "chorusHot"; any other
     * type is recorded as "other".
     */
    override fun onIViewResumed() {
        super.onIViewResumed()
        BaseApplication.getAppStatusConfig()?.let {
            it.currentMoodAccompanySource = when(type) {
                "friend" -> "chorusFocus"
                "hot" -> "chorusHot"
                "recommend" -> "chorusRecommend"
                else -> "other"
            }
        }
        mView.provideCurrentLoadingState()
    }

    override fun onIViewDestroyed() {
        MediaPlayerManager.ins().playPageDestroy()
    }

    override fun openMoodDetail(moodInfo: BaseMoodInfo) {
        val activity = mView.onProvideViewInstance() as Fragment
        activity.activity?.let {
            MoodDetailV2Activity.startMoodDetailV2ActivityForResult(
                it,
                moodInfo,
                MoodDetailV2Type.FROM_CHORUS_LIST,
                0,
                mStartActivityLauncher
            )
        }
    }

    override fun openUserDialog(user: BaseUserEntity?) {
        val context = mView.onProvideViewInstance().activity ?: return
        user?.let {
            UserPanelDialog.show(context,"chorus_home",it.userId,it,false, FollowConfig.FollowSource.MOOD_FOLLOW, null)
        }
    }

    /**
     * Only items with localType 1 or 2 open the recorder, and the boolean argument is true just
     * for localType 1.
     */
    override fun startChorus(moodInfo: BaseMoodInfo) {
        val activity = mView.onProvideViewInstance().activity ?: return
        if (moodInfo.localType == 2 || moodInfo.localType == 1) {
            ChorusMoodRecordActivity.open(
                activity,
                moodInfo.feedId,
                moodInfo.feedId,
                moodInfo.user,
                null,
                moodInfo.relatedAccompany,
                moodInfo as SongsMoodRecordPartInfo,
                moodInfo.localType == 1,
                1
            )
        }
    }

    override fun onPlayStateChange(
        mediaId: String?,
        url: String?,
        state: Int,
        mediaOwner: Int,
        vararg param: Any?
    ) {
        // Only playbacks started with this presenter's hashCode as owner count here. States -2 and
        // -1 post the play error toast and reset the view's play state through onPostToUi.
        if ((state == -2 || state == -1) && mediaOwner == this.hashCode()) {
            mView.onPostToUi {
                mView.onReceivedToastNotify(R.string.chorus_home_play_error)
                mView.stopPlay()
            }
        }
    }

    override fun onProgressChange(
        mediaId: String?,
        url: String?,
        mediaOwner: Int,
        duration: Int,
        currentTime: Int,
        cacheTime: Int
    ) {
        // Fires once per playback: the first progress report with currentTime above 0 tells the
        // view the item started. After that, the flag blocks later reports until stopPlay clears
        // it.
        if (!playStarted && currentTime > 0 && mediaOwner == this.hashCode()) {
            mView.onPostToUi {
                mView.playStarted(currentPlayId)
                playStarted = true
            }
        }
    }

    override fun onCurrentMediaInfoChange(newMediaId: String?, newUrl: String?) {
    }

    override fun onCacheProgressChange(mediaId: String?, url: String?, cacheProgress: Int) {
    }

    override fun onSeekResult(
        mediaId: String?,
        url: String?,
        mediaOwner: Int,
        seekResult: Boolean
    ) {

    }
}
