/*
 * Presenter for a topic detail page. It takes the topic id and title from the launching intent and
 * requests the topic detail once the view exists, then passes the outcome to the view. On success
 * it stores the topic type, which opening the song dialog needs. A new intent drops the cached
 * list fragments and the type, reads the intent again and asks for fresh data. Gift animation
 * playback follows the page's create, resume, stop and destroy callbacks.
 */
package com.pelnoren.chunk.controller.activity.mood.topic.detail

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.controller.activity.mood.animation.MoodGiftAnimationController
import com.pelnoren.chunk.controller.activity.mood.record.create.CreateMoodRecordActivity
import com.pelnoren.chunk.controller.activity.mood.topic.dialog.TopicSongActivity
import com.pelnoren.chunk.model.home.mood.MoodTopicDetailEntity
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity
import com.pelnoren.chunk.model.room.MultiLanguageString

class TopicDetailPresenter : TopDetailConsole.IPresenter(), TopDetailConsole.IModel.TopicDetailCallback {

    private var mTopicId: String = ""
    private var mTopicTitle: String = ""

    /**
     * Stays null until a detail response arrives, and a new intent sets it back to null, so
     * openTopicSongDialog does nothing until data for the current topic loads.
     */
    private var mTopicType: Int? = null
    private val mActivity by lazy { mView.onProvideViewInstance() }

    private var fragmentList: MutableList<Fragment> = mutableListOf()

    override val fragments: List<Fragment>
        get() {
            // The list is cached. onIViewReceivedNewIntent clears it, so the next read rebuilds
            // both fragments with the new topic id.
            if (fragmentList.size > 0) return fragmentList
            // Each fragment copies interceptListener when it is built, so building them before
            // onIViewCreated assigns it gives them null.
            val moodList1 = TopicMoodListFragment.newInstance(mTopicId,0).apply {
                interceptListener = this@TopicDetailPresenter.interceptListener
            }
            val moodList2 = TopicMoodListFragment.newInstance(mTopicId,1).apply {
                interceptListener = this@TopicDetailPresenter.interceptListener
            }
            fragmentList = mutableListOf(
                moodList1,
                moodList2
            )
            return fragmentList
        }

    override fun initBannerView() {
        mView.showBanner(mTopicId, mTopicTitle)
    }

    override fun retry() {
        startRequest()
    }

    override fun openCreateMoodRecord() {
        if (mActivity == null || mActivity.isFinishing) return
        CreateMoodRecordActivity.open(mActivity, MoodSameTopicEntity(mTopicId, mTopicTitle))
    }

    override fun openTopicSongDialog() {
        if (mTopicId.isEmpty()) return
        // Copies the nullable field into a non-null local, or returns when no detail has loaded
        // yet.
        val mTopicType = mTopicType ?: return
        if (mActivity == null || mActivity.isFinishing) return
        TopicSongActivity.startTopicSongDialog(mActivity, mTopicId, mTopicType, mTopicTitle)
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel.setCallback(this)
        startRequest()
        // Child lists toggle whether the pager accepts swipes
        interceptListener = object : TopicMoodListFragment.IMoodHomeFragmentInterceptListener {
            override fun onPagerIntercept(intercept: Boolean) {
                mView?.getViewPager2()?.isUserInputEnabled = intercept
            }
        }
        // 播放话题详情页礼物
        MoodGiftAnimationController.get().playPageCreate()
    }

    override fun onRequestTopicDetailSuccess(topics: MoodTopicDetailEntity?) {
        if (topics != null) {
            mView.onRequestTopicsSuccess(topics)
            mTopicType = topics.topic?.type

            // 为了弹框的时候 要显示对应的type的话题名称，这里刷新赋予mTopicType 和 title
            mTopicTitle = topics.topic?.title?:mTopicTitle
        } else mView?.showNetErrorUI()
    }

    override fun onRequestTopicDetailFailed(errno: Int, errMsg: String?) {
        mView.onRequestTopicsFailed(errno, errMsg, mTopicTitle)
    }

    override fun onIViewReceivedIntent(
        intent: Intent?,
        isRestored: Boolean,
        savedState: Bundle?
    ) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        resolveIntent(intent)
    }

    override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
        // Each old fragment is stopped and the cache emptied, so the fragments getter builds new
        // ones for the new topic.
        fragmentList.forEach {
            it.onStop()
        }
        fragmentList.clear()
        mTopicType = null
        // Passing 1 starts the request here, because onIViewCreated, which makes the first
        // request, does not run again for a new intent.
        resolveIntent(intent, 1)
    }

    override fun onIViewDestroyed() {
        mView?.dismissVideoGiftAnimateDialog()
        MoodGiftAnimationController.get().playPageDestroy()
        super.onIViewDestroyed()
    }

    // 隐藏礼物
    override fun onIViewStopped() {
        super.onIViewStopped()
        mView?.onPauseGift()
    }

    // 显示礼物
    override fun onIViewResumed() {
        super.onIViewResumed()
        mView?.onResumeGift()
    }

    /**
     * With the default 0 it only reads extras, and the request waits for onIViewCreated. Missing
     * extras keep the previous values. When both title extras are present, the multi-language one
     * wins because it is read last.
     */
    private fun resolveIntent(intent: Intent?, type: Int = 0) {
        if (intent != null) {
            if (intent.hasExtra("topicId")) {
                mTopicId = intent.getStringExtra("topicId") ?: ""
            }
            if(intent.hasExtra("topicTitle")) {
                mTopicTitle = intent.getStringExtra("topicTitle") ?: ""
            }
            if (intent.hasExtra("topicTitleMultiLanguage")) {
                val multiLanguageString = intent.getParcelableExtraCompat("topicTitleMultiLanguage", MultiLanguageString::class.java)
                mTopicTitle = LangManager.instance().findValidText(multiLanguageString)
            }
            if (type == 1) {
                startRequest()
            }
        }
    }


    private fun startRequest() {
        // An empty id shows the error UI without any request, and retry goes through the same
        // check.
        val topicId = mTopicId
        if (!TextUtils.isEmpty(topicId)) {
            mView?.showLoadingUI()
            mModel.requestTopicDetail(mActivity, topicId)
        } else mView?.showNetErrorUI()
    }

    private var interceptListener: TopicMoodListFragment.IMoodHomeFragmentInterceptListener? = null

}
