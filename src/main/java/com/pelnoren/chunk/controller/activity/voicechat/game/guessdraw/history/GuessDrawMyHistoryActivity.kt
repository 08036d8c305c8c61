/*
 * Hosts the personal guess-draw history screen. It makes the status bar translucent, inflates the
 * layout and places a new GuessDrawMyHistoryFragment into the fl_history container. The parameter
 * and data hooks are empty.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.history

import android.view.View
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.history.GuessDrawMyHistoryFragment
import com.pelnoren.party.R

class GuessDrawMyHistoryActivity : BaseActivity() {
    override fun receiveParam() {}
    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, true)
        setContentView(R.layout.layout_my_guess_draw_history)


        val rootView = findViewById<View>(R.id.rootView)

        StatusBarUtil.supportView(rootView, true)


        val transaction = supportFragmentManager.beginTransaction()
        // Any exception from the transaction is caught and ignored, so the container stays empty.
        try {
            transaction.replace(R.id.fl_history, GuessDrawMyHistoryFragment())
                .commit()
        } catch (e: Exception) {
        }
    }

    override fun initData() {}

}
