/*
 * Hosts the shark bite matching screen. It sets the layout, plays the match animation and sends
 * both the close button and the system back key to the presenter, which releases its pending work
 * and then tells the view to finish. The presenter and model come from providePresenter and
 * provideModel, and open starts the screen from any non-null context.
 */
package com.pelnoren.chunk.game.sharkbite.activity.match

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.party.R

class SharkBiteMatchActivity : BaseMVPFrameActivity<SharkBiteMatchContract.IPresenter, SharkBiteMatchContract.IModel>(), SharkBiteMatchContract.IView {

    override fun onInitFuture() {
        supportStatusBar(false)
    }

    override fun initData() {
    }

    override fun initViews() {
        setContentView(R.layout.activity_shark_bite_match)
        supportTitleView(sharkBiteMatchActivity_iv_close, true)

        SharkBiteConfig.Resources.displayLottieResourceWithConfig("shark_bite_homepage_match", sharkBiteMatchActivity_fsav_anim)

        sharkBiteMatchActivity_iv_close.setOnClickListener(_clickListener)
    }

    override fun providePresenter(): SharkBiteMatchContract.IPresenter {
        return SharkBiteMatchPresenter()
    }

    override fun provideModel(): SharkBiteMatchContract.IModel {
        return SharkBiteMatchModel()
    }

    /**
     * super is not called, so the screen closes only when the presenter asks it to, after it has
     * released its pending match work.
     */
    override fun onBackPressed() {
        mPresenter.processBackClicked()
    }

    /**
     * views
     */
    private val sharkBiteMatchActivity_iv_close : ImageView by lazy { findViewById<ImageView>(R.id.sharkBiteMatchActivity_iv_close) }

    /**
     * Views are looked up lazily, so findViewById runs on first use. That happens in initViews
     * after setContentView; touching these views earlier would find nothing.
     */
    private val sharkBiteMatchActivity_fsav_anim : FixedSizeAnimationView by lazy { findViewById<FixedSizeAnimationView>(R.id.sharkBiteMatchActivity_fsav_anim) }


    private val _clickListener : View.OnClickListener by lazy {
        object : OnBaseClickListener() {

            override fun onBaseClick(v: View?) {
                if (null != v) {
                    when (v) {
                        sharkBiteMatchActivity_iv_close -> mPresenter.processBackClicked()
                    }
                }
            }
        }
    }

    companion object {

        fun open(c : Context?) {
            if (null == c) {
                return
            }

            val intent = Intent(c, SharkBiteMatchActivity::class.java)

            // Starting an activity from a non-Activity context needs the new-task flag, or Android
            // throws.
            if (c !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            c.startActivity(intent)
        }
    }
}
