/*
 * Drives a topic's song page. It reads the topic id, title and type from the launching intent,
 * asks the model for the topic's song list and passes success or failure to the view. It registers
 * itself as the model's callback when the view is created and requests the list then, and again
 * when a new intent brings a different topic id. View actions are turned into navigation to song
 * search, song or talk recording, or sing-type selection, carrying the current topic id and title.
 */
package com.pelnoren.chunk.controller.activity.mood.topic.dialog

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordActivity
import com.pelnoren.chunk.controller.activity.mood.record.talk.TalkMoodRecordActivity
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanySingTypeSelectActivity
import com.pelnoren.chunk.controller.activity.users.accompany.search.NewAccompanySearchActivity
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyWithFeedTypesEntity
import com.pelnoren.chunk.model.home.mood.MoodTopicListEntity
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity

/**
 * @Description 话题歌曲的Presenter层
 */
class TopicSongPresenter : TopicSongConsole.IPresenter(), TopicSongConsole.IModel.TopicDetailCallback {

    private var mTopicId: String? = null
    private var mTopicTitle: String? = null

    /* 打开页面等操作需要的Activity，懒加载（用时加载，并且只能初始化一次，后面其他地方取用时直接用的） */
    private val mActivity: FragmentActivity? by lazy {
        mView.onProvideViewInstance()
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The callback is set before the request starts, so the model's reply reaches
        // onRequestTopicSongListSuccess or onRequestTopicSongListFailed.
        mModel.setCallback(this)
        startRequest()
    }

    override fun onRequestTopicSongListSuccess(data: MoodTopicListEntity) {
        mView.onRequestTopicsSuccess(data)
    }

    override fun onRequestTopicSongListFailed(errno: Int, errMsg: String?) {
        mView.onRequestTopicsFailed(errno, errMsg)
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        resolveIntent(intent)
    }

    override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
        // The old id is kept for comparison. resolveIntent only overwrites fields whose extras are
        // present, so an intent without topicId leaves the id unchanged and triggers no request. A
        // change from topic A to topic B reloads the list.
        val oldTopicId = mTopicId
        resolveIntent(intent)
        if (mTopicId != oldTopicId) {
            startRequest()
        }
    }

    private fun resolveIntent(i: Intent?) {
        i?.let {
            if (it.hasExtra("topicId")) {
                mTopicId = it.getStringExtra("topicId")
            }
            if (it.hasExtra("topicTitle")) {
                mTopicTitle = it.getStringExtra("topicTitle")
            }
            if (it.hasExtra("topicType")) {
                /* 话题类型需要在页面上展示 */
                mView.showTopicType(it.getIntExtra("topicType", 0))
            }
        }
    }

    private fun startRequest() {
        // With no topic id there is nothing to request, so the error UI is shown instead. retry
        // calls this method again.
        if (!TextUtils.isEmpty(mTopicId)) {
            mView?.showLoadingUI()
            mModel.requestTopicSongList(mActivity!!, mTopicId!!)
        } else {
            mView?.showNetErrorUI()
        }
    }

    override fun retry() {
        startRequest()
    }

    override fun onSearchAccompany() {
        mActivity?.let {
            if (!it.isFinishing) {
                val bundle = Bundle()
                bundle.putInt("accompany_operate", AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC.ordinal)
                bundle.putInt("source", 3)
                NewAccompanySearchActivity.openNewAccompanySearchActivity(it, bundle)
            }
        }
    }

    override fun openRecordActivity(data: MoodRelatedAccompanyWithFeedTypesEntity?) {
        if (data == null) return
        mActivity?.let {
            if (!it.isFinishing) {
                // Without feed types, the recording screen opens directly with the topic attached.
                // Otherwise the user first picks a sing type, so the song is converted and passed
                // on with source 3 and the topic extras.
                if (CollectionUtils.isEmpty(data.feedTypes)) {
                    SongsMoodRecordActivity.openWithAllMode(it, null,
                            data, false, null,
                            MoodSameTopicEntity(mTopicId, mTopicTitle), true, 0)
                } else {
                    val songBean = data.transformToAccompanyInfo()
                    val intent = Intent(it, AccompanySingTypeSelectActivity::class.java)
                    val data = Bundle()
                    data.putParcelable("song_bean", songBean)
                    data.putInt("source", 3)
                    data.putString("topicId", mTopicId)
                    data.putString("topicTitle", mTopicTitle)
                    intent.putExtras(data)
                    // The view launches the intent, and the activity's transition animation is
                    // then set to none.
                    mView.onReceivedOpenActivityInstructions(intent, false)
                    it.overridePendingTransition(0, 0)
                }
            }
        }
    }

    override fun openSayRecordActivity(data: MoodScriptDetailEntity?) {
        if (mActivity != null && !mActivity!!.isFinishing && data != null) {
            TalkMoodRecordActivity.open(mActivity!!, data.id, data, null, MoodSameTopicEntity(mTopicId, mTopicTitle))
        }
    }

}
