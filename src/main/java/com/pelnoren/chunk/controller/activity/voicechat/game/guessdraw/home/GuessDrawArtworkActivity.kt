/*
 * Shows another user's guess-draw artwork in a full-screen page. receiveParam reads a user id and
 * source from the launching intent, and initViews passes them, with the mode "other", to a
 * GuessDrawShowFragment placed in the artwork frame. The companion builds that intent with the
 * same extra keys, and the back button closes the page.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.home

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.fragment.app.FragmentTransaction

import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.show.GuessDrawShowFragment
import com.pelnoren.party.R

/**
 * 你画我猜作品查看页
 */
class GuessDrawArtworkActivity : BaseActivity() {

    /**
     * Stays -1 when the intent carries no "userId" extra.
     */
    private var userId: Int = -1
    private var source = ""

    override fun receiveParam() {
        // These keys must match the ones written in getIntent.
        userId = intent?.getIntExtra("userId", -1) ?: -1
        source = intent?.getStringExtra("source") ?: ""
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this@GuessDrawArtworkActivity, true)
        setContentView(R.layout.activity_guess_draw_artwork)
        StatusBarUtil.supportView(findViewById(R.id.rootView), true)
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        try {
            // The fragment receives whatever receiveParam stored, or the defaults -1 and "" if it
            // has not run.
            transaction.replace(R.id.frameArtwork, GuessDrawShowFragment.newInstance("other", userId, source))
                .commit()
        } catch (e: Exception) {
        }
        // If the layout has no ivBack view, no back handler is set.
        findViewById<View>(R.id.ivBack)?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(view: View?) {
                view?.let {
                    finish()
                }
            }
        })
    }

    override fun initData() {

    }

    companion object {
        @JvmStatic
        fun getIntent(context: Context, userId: Int, source: String): Intent {
            val intent = Intent(context, GuessDrawArtworkActivity::class.java)
            intent.putExtra("userId", userId)
            intent.putExtra("source", source)
            return intent
        }

        @JvmStatic
        fun start(context: Context?, userId: Int, source: String) {
            // A null context returns without starting anything.
            if (context == null) return
            context.startActivity(getIntent(context, userId, source))
        }
    }
}
