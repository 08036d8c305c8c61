/*
 * Shows a standalone song-choosing screen by placing a SingDefaultFragment inside its own layout.
 * The presenter and model it supplies come from MoodChooseSongContract and add no logic, so the
 * screen's behavior lives in the fragment.
 */
package com.pelnoren.chunk.controller.activity.mood.publish

import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.controller.fragment.homepage.SingDefaultFragment
import com.pelnoren.party.R

/**
 * 独立选择歌曲
 */
class MoodChooseSongActivity : BaseMVPFrameActivity<MoodChooseSongContract.IPresenter, MoodChooseSongContract.IModel>(), MoodChooseSongContract.IView {
    override fun providePresenter(): MoodChooseSongContract.IPresenter = MoodChooseSongPresenter()

    override fun provideModel(): MoodChooseSongContract.IModel = MoodChooseSongModel()
    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white, true)
        setContentView(R.layout.activity_mood_shoose_song)
        // This runs after setContentView because the transaction targets moodChooseSong_rootView,
        // which comes from that layout.
        replaceFragment(SingDefaultFragment.newInstance(false, null))
    }

    override fun initData() {

    }

    private fun replaceFragment(fragment: BaseFragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        try {
            // Any exception from replace or commit is caught and dropped, so the screen stays
            // without its fragment.
            fragmentTransaction.replace(R.id.moodChooseSong_rootView, fragment).commit()
        } catch (e: Exception) {
        }
    }
}
