/*
 * Drives a screen that shows one mood post and the chorus performances made from it, split across
 * two pager fragments. The mood id comes from the launching intent, and the model is asked for the
 * mood's details. Its success or failure callback chooses which view state to show. The loaded
 * mood info is kept and later drives the follow, avatar and join-chorus actions. For join-chorus,
 * a panel type and the mood's type pick which recording screen opens, or whether a
 * partner-selection dialog is shown first. Page creation and destruction are also reported to the
 * shared gift animation controller, and gift playback follows resume and stop.
 */
package com.pelnoren.chunk.controller.activity.mood.chorus

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.utils.MoodUtils
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshChildCallback
import com.pelnoren.chunk.controller.activity.mood.SingingSelectionPanelDialog
import com.pelnoren.chunk.controller.activity.mood.animation.MoodGiftAnimationController
import com.pelnoren.chunk.controller.activity.mood.record.chorus.ChorusMoodRecordActivity
import com.pelnoren.chunk.controller.activity.mood.record.create.CreateMoodRecordActivity
import com.pelnoren.chunk.controller.activity.mood.record.play.PlayMoodRecordActivity
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordActivity
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordPartInfo
import com.pelnoren.chunk.controller.activity.mood.record.talk.TalkMoodRecordActivity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.mood.record.VideoSameStyleEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.PanelUserEntity
import com.pelnoren.party.R

import java.util.ArrayList

class MoodChorusListPresenter : MoodChorusListConsole.IPresenter(), MoodChorusListConsole.IModel.MoodChorusListCallback {

    /**
     * Set only from the intent extra "mood_id"; an intent without that extra leaves the previous
     * value in place. It must be non-null before getFragments runs.
     */
    private var mMoodId: String? = null

    /**
     * 当前心情信息
     */
    private var mCurrentMoodInfo: BaseMoodInfo? = null

    /**
     * Pager的Fragment列表
     */
    private var fragments: MutableList<Fragment> = ArrayList()

    /**
     * 子页面加载完成，进行头部ViewPager的header的loading显示和隐藏
     */
    private val refreshChildCallback = object : IRefreshChildCallback {

        // Forwards only when the hosting view also implements IRefreshChildCallback; otherwise the
        // call from a child fragment is dropped, and loadFinish below does the same.
        override fun showRefreshLoading(show: Boolean) {
            if(this@MoodChorusListPresenter.mView != null && this@MoodChorusListPresenter.mView is IRefreshChildCallback) {
                (this@MoodChorusListPresenter.mView as IRefreshChildCallback).showRefreshLoading(show)
            }
        }

        override fun loadFinish() {
            if(this@MoodChorusListPresenter.mView != null && this@MoodChorusListPresenter.mView is IRefreshChildCallback) {
                (this@MoodChorusListPresenter.mView as IRefreshChildCallback).loadFinish()
            }
        }
    }

    /**
     * ViewPager2的滑动拦截器
     */
    private var interceptListener: MoodChorusListDetailFragmentV2.IMoodHomeFragmentInterceptListener? = null

    /**
     * Built once on first use: circular images with a default placeholder, shared by every
     * getOptions caller.
     */
    private val mOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.img_default_super).displayer(CircleBitmapDisplayer()).setDuplicateLoadUriToDisplay(false).build()
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        resolveIntent(intent)
    }

    override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
        resolveIntent(intent)
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        // Gift playback resumes with the page and is paused again in onIViewStopped.
        mView?.onResumeGift()
    }

    override fun onIViewStopped() {
        super.onIViewStopped()
        mView?.onPauseGift()
    }

    override fun onIViewDestroyed() {
        // Ends the controller's page scope opened by playPageCreate in onIViewCreated, and runs
        // before the base teardown.
        MoodGiftAnimationController.get().playPageDestroy()
        super.onIViewDestroyed()
    }

    override fun getOptions(): DisplayImageOptions {
        return mOptions
    }

    override fun getFragments(): MutableList<Fragment> {
        // Fragments are built once and then reused, so every later call returns the same two
        // instances.
        if(fragments.size > 0) {
            return fragments
        }
        fun createFragments(): MutableList<Fragment> {
            val fragmentList = mutableListOf<Fragment>()
            // Index 0 and 1 give the two pages for the same mood, and both share the presenter's
            // intercept listener and refresh callback. mMoodId!! throws if no id was resolved from
            // the intent.
            fragmentList.add(MoodChorusListDetailFragmentV2.newInstance(this.mMoodId!!, 0).apply {
                this.setInterceptListener(this@MoodChorusListPresenter.interceptListener)
                this.setRefreshCallBack(this@MoodChorusListPresenter.refreshChildCallback)
            })
            fragmentList.add(MoodChorusListDetailFragmentV2.newInstance(this.mMoodId!!, 1).apply {
                this.setInterceptListener(this@MoodChorusListPresenter.interceptListener)
                this.setRefreshCallBack(this@MoodChorusListPresenter.refreshChildCallback)
            })
            return fragmentList
        }
        this.fragments = createFragments()
        return this.fragments
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The callback is registered before startRequest so the detail response reaches
        // onMoodDetailSuccess or onMoodDetailFail.
        mModel?.setCallback(this)
        startRequest()
        // Fragments read this field when getFragments builds them, so any fragment built before
        // this assignment holds a null listener. A fragment passing false turns off user swiping
        // of the outer ViewPager2, and true turns it back on.
        interceptListener = object : MoodChorusListDetailFragmentV2.IMoodHomeFragmentInterceptListener{
            override fun onPagerIntercept(intercept: Boolean) {
                mView?.viewPager2?.isUserInputEnabled = intercept
            }
        }
        MoodGiftAnimationController.get().playPageCreate()
    }

    override fun onAttentionSuccess() {
        mView?.attentionUserSuccess()
    }

    override fun onMoodDetailSuccess(moodInfo: BaseMoodInfo?) {
        this.mCurrentMoodInfo = moodInfo
        // A null result still replaces the stored mood, so later click handlers do nothing, and
        // the view is left as it was.
        if(moodInfo != null) {
            mView?.showContentUI()
            // The second argument is true when the author is the logged-in user or is already
            // followed; an author id equal to the current user id gives true whatever isFollow
            // holds. A missing chorusSing gives a count of 0.
            mView?.showUserInfo(moodInfo.user, moodInfo.user.userId == BaseUserConfig.ins().userIdInt || moodInfo.isFollow, moodInfo.chorusSing?.useCount ?: 0, moodInfo.describe)
            // Example: useCount 3 shows the list fragments, while 0 or a missing chorusSing shows
            // the empty state.
            if(moodInfo.chorusSing?.useCount != null && moodInfo.chorusSing?.useCount!! > 0) {
                mView?.showContentFragUI()
            } else {
                mView?.showEmptyFragUI()
            }
        }
    }

    override fun onMoodDetailFail(errno: Int, errMsg: String?) {
        mView?.run {
            // Three codes show a custom message with the code passed along, and any other error
            // falls back to the generic network error page.
            when(errno) {
                ErrorCodeConfig.MOOD_DETAIL_FORBIDDEN -> this.showCustomizeUI(R.string.mood_plaza_mood_frobidden, errno)
                ErrorCodeConfig.MOOD_DETAIL_DELETE -> this.showCustomizeUI(R.string.mood_plaza_mood_deleted_by_ower, errno)
                480003 -> this.showCustomizeUI(R.string.mood_plaza_mood_not_open, errno)
                else -> this.showNetErrorUI()
            }
        }
    }

    /**
     * Repeats the same id check and request as the first load.
     */
    override fun retry() {
        startRequest()
    }

    override fun onAttentionClick() {
        // Follows the author of the loaded mood; the view changes only when the model reports
        // success through onAttentionSuccess.
        if(this.mCurrentMoodInfo != null && mModel != null) {
            mModel?.addAttention(this.mCurrentMoodInfo!!.user)
        }
    }

    override fun onAvatarClick() {
        val hostActivity = mView?.onProvideViewInstance() ?: return
        if(mCurrentMoodInfo == null) return
        // Any follow change made in the panel, in either direction, is reported to the view as
        // attention success.
        UserPanelDialog.show(hostActivity, "chorus_list", mCurrentMoodInfo!!.user.userId, mCurrentMoodInfo!!.user, false, FollowConfig.FollowSource.MOOD_FOLLOW, object : UserPanelDialog.UserPanelListenerAdapter() {
            override fun onFollowStatusChanged(user: PanelUserEntity, relationShip: Int) {
                this@MoodChorusListPresenter.onAttentionSuccess()
            }
        })
    }


    override fun onJoinChorusClick() {
        val tempMoodInfo = this.mCurrentMoodInfo ?: return
        // The panel type decides the flow: 1 records solo, 2 starts chorus recording right away, 4
        // offers both the author and the existing chorus partner, and 3 offers one partner. Other
        // values do nothing.
        when (MoodUtils.getSingPanelTypeByMoodInfoForMoodChorus(tempMoodInfo)){
            1 -> {
                startMoodRecord(tempMoodInfo)
            }
            2 -> {
                startChorus(tempMoodInfo)
            }
            4 -> {
                openSingingSelectionPanelDialog(
                        Pair(tempMoodInfo.feedId, tempMoodInfo.user),
                        if (tempMoodInfo.chorusUser != null) Pair(tempMoodInfo.chorusFeedId, tempMoodInfo.chorusUser) else null,
                        tempMoodInfo)
            }
            // Only one partner is passed, and the second slot is always null in this branch.
            3 -> {
                // MV优先使用合唱者信息，没有则使用发布者信息
                openSingingSelectionPanelDialog(if (tempMoodInfo.isMv) {
                    if (tempMoodInfo.chorusUser != null) Pair(tempMoodInfo.chorusFeedId, tempMoodInfo.chorusUser) else Pair(tempMoodInfo.feedId, tempMoodInfo.user)
                } else {
                    Pair(tempMoodInfo.feedId, tempMoodInfo.user)
                }, null, tempMoodInfo)
            }
            else -> {
            }
        }
    }

    /**
     * 开始录制合唱
     */
    private fun startChorus(moodInfo: BaseMoodInfo?) {
        moodInfo ?: return
        mView?.onProvideViewInstance()?.let { hostActivity ->
            if (moodInfo.localType == 2 || moodInfo.localType == 1) {
                // Only local types 1 and 2 open chorus recording; the mood's own feedId fills both
                // id slots, and local type 1 gives true for the flag. The cast throws if the mood
                // is not also a SongsMoodRecordPartInfo.
                ChorusMoodRecordActivity.open(
                        hostActivity,
                        moodInfo.feedId, moodInfo.feedId,
                        moodInfo.user,
                        null,
                        moodInfo.relatedAccompany,
                        moodInfo as SongsMoodRecordPartInfo, moodInfo.localType == 1,
                        1)
            }
        }
    }

    /**
     * 独唱录制
     */
    fun startMoodRecord(moodInfo: BaseMoodInfo) {
        // Does nothing when the view cannot provide its host activity; the mood type picks the
        // recording screen, and unknown types open nothing.
        mView?.onProvideViewInstance()?.let { hostActivity ->
            when (moodInfo.type) {
                // Same-style video settings (filter and magic ids) are passed only for MV moods,
                // otherwise null, and types 2, 4 and 5 follow the same rule.
                1 -> {
                    //歌曲翻唱
                    SongsMoodRecordActivity.openWithPartMode(
                            hostActivity, null, moodInfo.relatedAccompany,
                            false, if (moodInfo.isMv) VideoSameStyleEntity(moodInfo!!.filterId, moodInfo!!.magicId) else null,
                            null, moodInfo as SongsMoodRecordPartInfo, true, 2)
                }
                2 -> {
                    //主播说
                    TalkMoodRecordActivity.open(
                            hostActivity,
                            moodInfo.scenarioId,
                            null,
                            if (moodInfo.isMv) VideoSameStyleEntity(moodInfo!!.filterId, moodInfo!!.magicId) else null,
                            null)

                }
                3 -> {
                    //原创
                    CreateMoodRecordActivity.open(hostActivity, null)
                }
                4, 5 -> {
                    //全文翻唱,MV同款
                    SongsMoodRecordActivity.openWithAllMode(
                            hostActivity, null, moodInfo.relatedAccompany,
                            false, if (moodInfo.isMv) VideoSameStyleEntity(moodInfo!!.filterId, moodInfo!!.magicId) else null,
                            null, true, 2)
                }
                // Reads the mood's notation id, so notation must be present for this type.
                6 -> {
                    //曲谱同款
                    PlayMoodRecordActivity.open(
                            hostActivity,
                            moodInfo.notation.notationId,
                            moodInfo.relatedAccompany,
                            moodInfo.feedId,
                            null, null)
                }
                else -> {

                }
            }
        }
    }

    /**
     * 打开演唱选择面板
     */
    private fun openSingingSelectionPanelDialog(mCompleteUserInfoPartner: Pair<String?, BaseUserEntity?>,
                                                mIncompleteUserInfoPartner: Pair<String?, BaseUserEntity?>?,
                                                moodInfo: BaseMoodInfo) {
        mView?.onProvideViewInstance()?.let { hostActivity ->
            SingingSelectionPanelDialog.newInstance(hostActivity, mCompleteUserInfoPartner, mIncompleteUserInfoPartner, object : SingingSelectionPanelDialog.OnPortraitListener {
                override fun clickPortrait(mPair: Pair<String?, BaseUserEntity?>) {
                    val feedId = mPair?.first
                    val user = mPair?.second
                    val moodType = moodInfo.type

                    // A partner counts only when its feed id is non-empty and its user is
                    // non-null; otherwise the click falls through to a solo recording.
                    if (!(TextUtils.isEmpty(feedId) || user == null)) {
                        when (moodType) {
                            1, 4 -> {
                                // Records a chorus against the chosen partner's feed while keeping
                                // the original mood's feedId, and the flag is true only for type
                                // 1. Other types do nothing here.
                                ChorusMoodRecordActivity.open(hostActivity, moodInfo.feedId,
                                        feedId,
                                        user,
                                        null,
                                        moodInfo.relatedAccompany,
                                        moodInfo as SongsMoodRecordPartInfo,
                                        moodType == 1,
                                        1)
                            }
                        }
                    } else {
                        //独唱
                        when (moodType) {
                            // Solo recording mirrors startMoodRecord for types 1 and 4, and other
                            // types open nothing.
                            1 -> {
                                SongsMoodRecordActivity.openWithPartMode(hostActivity, null, moodInfo.relatedAccompany,
                                        false, if (moodInfo!!.isMv) VideoSameStyleEntity(moodInfo!!.filterId, moodInfo!!.magicId) else null,
                                        null, moodInfo as SongsMoodRecordPartInfo, true, 2)
                            }
                            4 -> {
                                SongsMoodRecordActivity.openWithAllMode(
                                        hostActivity, null, moodInfo!!.relatedAccompany,
                                        false, if (moodInfo!!.isMv) VideoSameStyleEntity(moodInfo!!.filterId, moodInfo!!.magicId) else null,
                                        null,
                                        true, 2)
                            }
                        }
                    }
                }
            }).show()
        }
    }

    private fun startRequest() {
        // A null or empty id shows the network error page and sends no request.
        if (TextUtils.isEmpty(mMoodId)) {
            mView?.showNetErrorUI()
            return
        }
        // The loading state is shown first, and the model's reply replaces it through the detail
        // callbacks.
        mView?.showLoadingUI()
        mModel?.moodDetail(mMoodId)
    }

    private fun resolveIntent(intent: Intent?) {
        if (intent != null && intent.hasExtra("mood_id")) {
            mMoodId = intent.getStringExtra("mood_id")
        }
    }

}
