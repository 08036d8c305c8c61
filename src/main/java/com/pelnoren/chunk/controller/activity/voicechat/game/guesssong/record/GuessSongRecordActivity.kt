/*
 * Shows the guess-song record screen: initViews calls StatusBarUtil with translucent mode off,
 * inflates the layout and places a new GuessSongRecordFragment in the fl_guess_song_record
 * container, while initData and receiveParam do nothing.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.record

import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.controller.fragment.voicechat.guesssong.record.GuessSongRecordFragment
import com.pelnoren.party.R

/**
 * des:猜歌战绩
 */
class GuessSongRecordActivity : BaseActivity() {

    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        setContentView(R.layout.guess_song_exploits_activity_layout)
        val ft = supportFragmentManager.beginTransaction()
        // Any exception thrown by replace or commit is caught and ignored, so the screen stays
        // open without the fragment.
        try {
            ft.replace(R.id.fl_guess_song_record, GuessSongRecordFragment())
            ft.commit()
        } catch (e: Exception) {
        }
    }

    override fun initData() {
    }

    override fun receiveParam() {
    }
}
