/*
 * Runs a two-page share screen, with a collect page at index 0 and an upload page at index 1,
 * hosted in a ViewPager2 under a pull-to-refresh layout. Page scrolling drives a MotionLayout tab
 * indicator. Each page selection restyles the two tab labels and turns pull-refresh on only for
 * the upload page. A pull gesture is forwarded to the upload fragment. Fragments toggle the
 * refresh spinner by posting a fragment result under "request_key", which the activity routes to
 * showRefreshLoading.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.share

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindParent
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.fragment.accompany.AccompanyUploadFragment
import com.pelnoren.chunk.controller.fragment.accompany.sub.AccompanyCollectFragment
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.party.R

class ShareAccompanyActivity : BaseMVPFrameActivity<ShareAccompanyContract.IPresenter, ShareAccompanyContract.IModel>(),
    ShareAccompanyContract.IView, IRefreshBindParent {
    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, ShareAccompanyActivity::class.java))
        }
    }

    private var swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout? = null
    private var motionLayout: MotionLayout? = null
    private var tvCollect: BaseTextView? = null
    private var tvUploadAccompany: BaseTextView? = null
    private var viewPager2: ViewPager2? = null
    /**
     * Selected page index. It is written only in onPageSelected, and the tab click listener reads
     * it to skip switching to the page that is already shown.
     */
    private var mCurrentIndex = 0

    /**
     * Set when the adapter builds page 1. It can stay null when FragmentStateAdapter restores
     * fragments without calling createFragment, which is why onRefresh also searches the fragment
     * manager.
     */
    internal var uploadFragment: AccompanyUploadFragment? = null

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_share_accompany_layout)
        swipeRefreshSmartMoreLayout =
            findViewById(R.id.swipeRefreshSmartMoreLayout) as SwipeRefreshSmartMoreLayout?
        swipeRefreshSmartMoreLayout?.setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
            // Uses the cached fragment if there is one, otherwise the first
            // AccompanyUploadFragment in supportFragmentManager. If neither exists, the pull does
            // nothing and the spinner stays in whatever state the layout put it.
            override fun onRefresh() {
                (uploadFragment ?: supportFragmentManager.fragments
                    .filterIsInstance<AccompanyUploadFragment>().firstOrNull())?.onPullRefreshData()
            }

            // Load-more is not handled on this screen.
            override fun onLoadMore() {
            }
        })
        val topView = findViewById(R.id.topView) as TopView
        topView.initCommonTop(R.string.share_accompany)
        topView.showBottomLine(false)
        motionLayout = findViewById(R.id.motionLayout) as MotionLayout?
        tvCollect = findViewById(R.id.tvCollect) as BaseTextView?
        tvUploadAccompany = findViewById(R.id.tvUploadAccompany) as BaseTextView?
        tvCollect?.setOnClickListener(mOnBaseClickListener)
        tvUploadAccompany?.setOnClickListener(mOnBaseClickListener)
        viewPager2 = findViewById(R.id.viewPager2) as ViewPager2?
        viewPager2?.apply {
            // 设置adapter之前设置OffscreenPageLimit
            offscreenPageLimit = 1
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    // Maps pager position onto MotionLayout progress. For example, halfway from
                    // page 0 to page 1 gives 0 + 0.5 = 0.5, so the indicator sits midway between
                    // its two states.
                    motionLayout?.progress = position + positionOffset
                }

                override fun onPageSelected(position: Int) {
                    // Snaps progress to exactly 0.0 or 1.0 once a page settles, which clears any
                    // fractional value left by scrolling.
                    motionLayout?.progress = position.toFloat()
                    mCurrentIndex = position
                    showCurrentTabView(position)
                }
            })
            adapter = object : FragmentStateAdapter(this@ShareAccompanyActivity) {
                override fun getItemCount(): Int {
                    // The page count is fixed, and createFragment depends on it being exactly 2:
                    // any position other than 0 builds the upload page.
                    return 2
                }

                // Both pages receive identical arguments, and only the fragment class differs. The
                // operate value is stored as an enum ordinal, so reordering AccompanyOperateEnum
                // constants changes what is passed.
                override fun createFragment(position: Int): Fragment {
                    return if (position == 0) {
                        AccompanyCollectFragment().apply {
                            arguments = Bundle().apply {
                                putInt(
                                    "accompany_operate", AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT.ordinal
                                )
                                putBoolean("is_share_accompany", true)
                            }
                        }
                    } else {
                        AccompanyUploadFragment().apply {
                            // Caches the instance for onRefresh.
                            uploadFragment = this
                            arguments = Bundle().apply {
                                putInt(
                                    "accompany_operate", AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT.ordinal
                                )
                                putBoolean("is_share_accompany", true)
                            }
                        }
                    }
                }
            }
        }
        val activity = this@ShareAccompanyActivity
        // The listener is tied to this activity's lifecycle. A result without "result_key" reads
        // as false and hides the spinner.
        supportFragmentManager.setFragmentResultListener("request_key", this) { requestKey: String, result: Bundle ->
            if (TextUtils.equals(requestKey, "request_key")) {
                val showLoading: Boolean = result.getBoolean("result_key", false)
                // The tag argument is ignored by showRefreshLoading.
                activity.showRefreshLoading(showLoading, ShareAccompanyActivity::class.java.name)
            }
        }
    }

    /**
     * The active tab gets color_ff583c and fake bold, and the inactive tab gets yc_80b, despite
     * what the variable names suggest. Pull-refresh is enabled only on the upload page, because
     * onRefresh has no handler for the collect page.
     */
    private fun showCurrentTabView(index: Int) {
        var tabSelectColor = ContextCompat.getColor(this@ShareAccompanyActivity, R.color.yc_80b)
        var tabColor = ContextCompat.getColor(this@ShareAccompanyActivity, R.color.color_ff583c)
        if (index == 0) {
            tvCollect?.setTextColor(tabColor)
            tvCollect?.setFakeBoldText(true)
            tvUploadAccompany?.setTextColor(tabSelectColor)
            tvUploadAccompany?.setFakeBoldText(false)
            setCanRefresh(false)
        } else {
            tvCollect?.setTextColor(tabSelectColor)
            tvCollect?.setFakeBoldText(false)
            tvUploadAccompany?.setTextColor(tabColor)
            tvUploadAccompany?.setFakeBoldText(true)
            setCanRefresh(true)
        }
    }

    /**
     * Setting currentItem scrolls smoothly by default, which fires onPageScrolled and
     * onPageSelected. Those callbacks, not this listener, update the indicator, the tab styling
     * and mCurrentIndex.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.tvCollect -> {
                    if (mCurrentIndex != 0) {
                        viewPager2?.currentItem = 0
                    }
                }
                R.id.tvUploadAccompany -> {
                    if (mCurrentIndex != 1) {
                        viewPager2?.currentItem = 1
                    }
                }
            }
        }
    }

    override fun initData() {

    }

    override fun providePresenter(): ShareAccompanyContract.IPresenter {
        return ShareAccompanyPresenter()
    }

    override fun provideModel(): ShareAccompanyContract.IModel {
        return ShareAccompanyModel()
    }

    /**
     * Called on every page selection, so any refresh setting made elsewhere is overwritten at the
     * next page change.
     */
    override fun setCanRefresh(canRefresh: Boolean) {
        swipeRefreshSmartMoreLayout?.setCanRefresh(canRefresh)
    }

    /**
     * The refresh tag is discarded, so every caller drives the same spinner.
     */
    override fun showRefreshLoading(show: Boolean, refreshTag: String) {
        swipeRefreshSmartMoreLayout?.setRefreshing(show)
    }
}
