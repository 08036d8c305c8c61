/*
 * Drives the chorus star screen. On view creation it registers itself as the model callback,
 * notifies MediaPlayerManager and requests the list, then forwards the results to the view. User
 * actions open the mood detail, accompaniment search and chorus recording screens, each started
 * from the view's instance. It also defines the three tab types and builds the tab fragments once,
 * keeping them in fragmentList.
 */
package com.pelnoren.chunk.controller.activity.chorus

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type
import com.pelnoren.chunk.controller.activity.mood.record.chorus.ChorusMoodRecordActivity
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordPartInfo
import com.pelnoren.chunk.controller.activity.users.accompany.search.NewAccompanySearchActivity
import com.pelnoren.chunk.media.v55.MediaPlayerManager
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.party.R

class ChorusStarPresenter : ChorusStarContract.IPresenter(), ChorusStarContract.IModel.IRequestChorusListListener {

    companion object {
        @JvmField
        public val TYPE_RECOMMEND = "recommend"

        @JvmField
        public val TYPE_HOT = "hot"

        @JvmField
        public val TYPE_FRIEND = "friend"
    }

    override fun onIViewCreated() {
        // The callback must be set before the request below, otherwise the model has nowhere to
        // deliver the reply.
        mModel.setCallback(this)
        MediaPlayerManager.ins().playPageCreate()
        requestChorusStarList()
    }

    /**
     * Pausing the view tells it to stop any playback.
     */
    override fun onIViewPaused() {
        (mView).onReceivedStopPlayInstructions()
    }

    override fun onChorusStarListSuccess(moodList: List<BaseMoodInfo>?) {
        mView.onChorusStarListSuccess(moodList)
    }

    override fun onChorusStarListFailed(errCode: Int, errMsg: String?) {
        mView.onChorusListFailed(errCode, errMsg)
    }

    override fun requestChorusStarList() {
        mModel.requestChorusStarList(mView.onProvideViewInstance())
    }

    override fun openMoodDetail(moodInfo: BaseMoodInfo) {
        MoodDetailV2Activity.startMoodDetailV2ActivityForResult(mView.onProvideViewInstance(), moodInfo, MoodDetailV2Type.FROM_CHORUS_LIST, 0)
    }

    override fun openSearch() {
        val partBundle = Bundle()
        partBundle.putInt("source", 0)
        NewAccompanySearchActivity.openNewAccompanySearchActivity(mView.onProvideViewInstance(),partBundle)
    }

    override fun startChorus(moodInfo: BaseMoodInfo) {
        ChorusMoodRecordActivity.open(mView.onProvideViewInstance(), moodInfo.feedId, moodInfo.feedId, moodInfo.user, null, moodInfo.relatedAccompany, moodInfo as SongsMoodRecordPartInfo?, false, 1)
    }

    override fun playSound(moodInfo: BaseMoodInfo, currentPlayId: String?) {
    }

    override fun stopPlay() {
    }

    /**
     * The order hot, recommend, friend matches the titles below and the fragments built by
     * getFragments.
     */
    override fun getTypes() = arrayOf(TYPE_HOT, TYPE_RECOMMEND, TYPE_FRIEND)

    private val titles = arrayOf(R.string.chorus_home_tab_popular, R.string.chorus_home_tab_recommended, R.string.chorus_home_tab_friends)

    override fun getTitles() = titles

    private var fragmentList: MutableList<Fragment> = ArrayList()
    override fun getFragments(): List<Fragment> {
        // Fragments are built only on the first call, and later calls return the same list, so the
        // tabs keep their instances. Hot and recommend get ChorusPopularFragment; friend gets
        // ChorusBuddyFragment.
        if (fragmentList.size > 0) return fragmentList
        fragmentList = mutableListOf(ChorusPopularFragment.newInstance(TYPE_HOT), ChorusPopularFragment.newInstance(TYPE_RECOMMEND), ChorusBuddyFragment.newInstance(TYPE_FRIEND))
        return fragmentList
    }

}
