/*
 * Shows a panel that slides up over a dimmed backdrop, loads a grid of styles into it, and returns
 * the style the user taps. initViews wires the views, starts the enter animation and puts the
 * state layout into its loading state. The presenter's result comes back through
 * onReceivedGoldenMelodyStylesSucceed or onReceivedGoldenMelodyStylesFailed, which switch the
 * state layout and feed the adapter. Every way out (back, the blank area, the close button, an
 * item tap) goes through finishWithAnimator, which plays the reverse animation before finish(). A
 * tapped item is returned to the caller as RESULT_OK, with its tag stored under "data".
 */
package com.pelnoren.chunk.controller.activity.groom.home.style

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.groom.home.style.adapter.GoldenMelodyStyleSelectAdapter
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyStyleSelectEntity
import com.pelnoren.party.R

class GoldenMelodyStyleSelectActivity : BaseMVPFrameActivity<GoldenMelodyStyleSelectContract.IPresenter, GoldenMelodyStyleSelectContract.IModel>(), GoldenMelodyStyleSelectContract.IView {

    override fun providePresenter(): GoldenMelodyStyleSelectContract.IPresenter = GoldenMelodyStyleSelectPresenter()

    override fun provideModel(): GoldenMelodyStyleSelectContract.IModel = GoldenMelodyStyleSelectModel()

    /**
     * These views are looked up in initViews. Each one stays null if the layout lacks its id, and
     * every later use checks for null.
     */
    private var goldenMelodyStyleSelectAdapter_blankView: View? = null
    private var goldenMelodyStyleSelectAdapter_root: View? = null
    private var goldenMelodyStyleSelectAdapter_close: ImageView? = null
    private var goldenMelodyStyleSelectAdapter_nestedStateFrameLayout: NestedStateFrameLayout? = null
    private var goldenMelodyStyleSelectAdapter_recyclerView: RecyclerView? = null

    private var goldenMelodyStyleSelectAdapter: GoldenMelodyStyleSelectAdapter? = null

    override fun initViews() {
        supportStatusBar(false)
        setContentView(R.layout.golden_melody_style_select_layout)
        // Turns off the system transition so only the custom slide animation is seen on entry.
        overridePendingTransition(0, 0)
        // This must be assigned before the root below, because startEnterAnimation reads this
        // field and returns without animating while it is still null.
        goldenMelodyStyleSelectAdapter_blankView = findViewById<View>(R.id.goldenMelodyStyleSelectAdapter_blankView)?.apply {
            setOnClickListener(mClickListener)
        }
        goldenMelodyStyleSelectAdapter_root = findViewById<View>(R.id.goldenMelodyStyleSelectAdapter_root)?.apply {
            startEnterAnimation(this, R.color.black)
        }
        goldenMelodyStyleSelectAdapter_close = findViewById<ImageView>(R.id.goldenMelodyStyleSelectAdapter_close)?.apply {
            setOnClickListener(mClickListener)
        }
        goldenMelodyStyleSelectAdapter_nestedStateFrameLayout = findViewById<NestedStateFrameLayout>(R.id.goldenMelodyStyleSelectAdapter_nestedStateFrameLayout)?.apply {
            // Tapping the failed page goes back to state 1 and repeats the request; the result
            // arrives through the two View callbacks further down.
            setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    setState(1)
                    mPresenter.requestGoldenMelodyStyles()
                }
            })
            // State 1 is set before the first request, which the presenter starts by itself in
            // onIViewCreated.
            setState(1)
        }
        // Lets the adapter decide how many of the 3 grid columns each position takes; while the
        // adapter is still null it answers 0.
        val mOnSpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return goldenMelodyStyleSelectAdapter?.getSpanSize(position) ?: 0
            }
        }
        // Item views use this same listener, so their ids are matched in mClickListener.
        goldenMelodyStyleSelectAdapter = GoldenMelodyStyleSelectAdapter(mClickListener)
        goldenMelodyStyleSelectAdapter_recyclerView = findViewById<RecyclerView>(R.id.goldenMelodyStyleSelectAdapter_recyclerView)?.apply {
            adapter = goldenMelodyStyleSelectAdapter
            layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false).apply {
                spanSizeLookup = mOnSpanSizeLookup
            }
        }
    }

    fun startEnterAnimation(rootView: View,@ColorRes color: Int) {
        val blankView = goldenMelodyStyleSelectAdapter_blankView ?: return
        rootView.alpha = 1f
        // Posted so the root has been laid out and its height is known. The slide starts one full
        // height below the resting place: a 900px tall root moves from translationY 900 to 0.
        rootView.post {
            val backgroundColor = ContextCompat.getColor(this, color)
            val blankAlphaAnim = ObjectAnimator.ofFloat(blankView, "alpha", 0f, 0.6f).apply {
                duration = 350
            }
            val transYAnim = ObjectAnimator.ofFloat(rootView, "translationY", rootView.height.toFloat(), 0f).apply {
                duration = 350
            }
            // Both animators run together for 350 ms on an accelerate curve. The backdrop fades up
            // to 0.6 alpha while the panel slides in.
            AnimatorSet().apply {
                play(blankAlphaAnim).with(transYAnim)
                interpolator = AccelerateInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    // The colour and visibility are applied only when the animation starts, when
                    // the root is already offset by its height.
                    override fun onAnimationStart(animation: Animator) {
                        blankView.setBackgroundColor(backgroundColor)
                        rootView.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        animation.removeListener(this)
                    }
                })
            }.start()
        }
    }

    /**
     * 监听返回，自定义界面退出动画
     */
    @Deprecated(
        "Deprecated in Java",
        ReplaceWith("finishWithAnimator()")
    )
    /**
     * Back goes through the animated exit instead of the default immediate finish.
     */
    override fun onBackPressed() {
        finishWithAnimator()
    }

    /**
     * Set on the first call and never cleared, so repeated taps or back presses start at most one
     * exit animation.
     */
    private var isFinishingWithAnimator = false
    /**
     * 关闭Activity，结合[startEnterAnimation]使用
     */
    fun finishWithAnimator() {
        if (isFinishing || isFinishingWithAnimator) {
            return
        }
        isFinishingWithAnimator = true
        val rootView = goldenMelodyStyleSelectAdapter_root ?: return
        // Mirrors the enter animation: the backdrop goes from 0.6 to 0 and the panel from 0 down
        // to its own height, over 350 ms. finish() runs only after the animation ends. Without a
        // backdrop view the activity finishes at once.
        val exitRunnable = Runnable {
            val blankView = goldenMelodyStyleSelectAdapter_blankView
            if (blankView == null) {
                rootView.visibility = View.GONE
                finish()
            } else {
                val blankAlphaAnim = ObjectAnimator.ofFloat(blankView, "alpha", 0.6f, 0f).apply {
                    duration = 350
                }
                val transYAnim = ObjectAnimator.ofFloat(rootView, "translationY", 0f, rootView.height.toFloat()).apply {
                    duration = 350
                }
                AnimatorSet().apply {
                    play(blankAlphaAnim).with(transYAnim)
                    interpolator = AccelerateInterpolator()
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            rootView.visibility = View.GONE
                            animation.removeListener(this)
                            finish()
                        }
                    })
                }.start()
            }
        }
        // Animators must start on the UI thread. The exit therefore runs inline on the main
        // looper, and from any other thread it is posted with runOnUiThread.
        val looper = Looper.myLooper()
        if (looper == Looper.getMainLooper() && looper != null) {
            exitRunnable.run()
        } else {
            runOnUiThread(exitRunnable)
        }
    }

    /*
    * View - Callback 接口
    * */
    override fun onReceivedGoldenMelodyStylesFailed() {
        // State 2 shows the failed page, whose click listener retries the request.
        goldenMelodyStyleSelectAdapter_nestedStateFrameLayout?.setState(2)
    }

    override fun onReceivedGoldenMelodyStylesSucceed(response: GoldenMelodyStyleSelectEntity) {
        // State 4 is used when both lists are null, for example when the presenter has cleared
        // matchQuickStyle and the response had no grabStyles; otherwise state 3 is used. The
        // adapter is bound in either case.
        if (response.grabStyles == null && response.matchQuickStyle == null) {
            goldenMelodyStyleSelectAdapter_nestedStateFrameLayout?.setState(4)
        } else {
            goldenMelodyStyleSelectAdapter_nestedStateFrameLayout?.setState(3)
        }
        goldenMelodyStyleSelectAdapter?.onBind(response)
    }

    /*
    * OnClickListener回调
    * */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // A null view is ignored.
            when(v?.id ?: return) {
                R.id.goldenMelodyStyleSelectAdapter_blankView,
                R.id.goldenMelodyStyleSelectAdapter_close -> {
                    finishWithAnimator()
                }
                R.id.goldenMelodyStyleSelectAdapter_quick_ripening -> {
                    // Only a tag of type GoldenMelodyHomeStyleEntity is returned; any other tag is
                    // ignored and the screen stays open. The entity is put in the result as a
                    // Parcelable before the animated exit starts.
                    when(v.tag) {
                        is GoldenMelodyHomeStyleEntity -> {
                            val resultIntent = Intent().apply {
                                putExtra("data", v.tag as Parcelable)
                            }
                            setResult(Activity.RESULT_OK, resultIntent)
                            finishWithAnimator()
                        }
                    }
                }
            }
        }
    }

    /**
     * Loading is started by the presenter, so nothing is needed here.
     */
    override fun initData() {

    }
}
