/*
 * Shows the family plaza screen under a collapsing app bar. After the first layout it uses the
 * measured height of the fake background to place the tab strip and the other image. While the app
 * bar scrolls, it fades the other image in and the fake background out over the last stretch of
 * the scroll range. The offset listener is added in onReceivedViewCreated and removed in
 * onReceivedDestroy, so the two calls must pair up. toTopAndRefresh and retryRequest let outside
 * code scroll, refresh or re-request.
 */
package com.pelnoren.chunk.controller.fragment.homepage.family.plaza

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.google.android.material.appbar.AppBarLayout
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.party.R
import kotlin.math.abs

/**
 * 家族广场界面
 */
open class FamilyPlazaFragment : FamilyPlazaBaseFragment() {

    /**
     * Looked up in onInitViews and null if the layout lacks the id; in that case adding and
     * removing the offset listener is skipped.
     */
    private var mFamilyPlazaAblAppBarLayout: AppBarLayout? = null
    /**
     * 家族广场界面图标
     */
    private var mFamilyPlazaIvFakeBackground: View? = null
    /**
     * 家族广场其他界面图标
     */
    var mFamilyPlazaIvOtherImage: View? = null

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_family_plaza
    }

    override fun onInitViews(view: View) {
        super.onInitViews(view)
        //创建家族
        val familyPlazaTvCreate = view.findViewById<View>(R.id.familyPlaza_tv_create)
        familyPlazaTvCreate?.setOnClickListener(mOnClickListener)
        //顶部悬浮布局
        val familyPlazaVTabLayout = view.findViewById<View>(R.id.familyPlaza_v_tabLayout)
        //其他界面图标
        mFamilyPlazaIvOtherImage = view.findViewById(R.id.familyPlaza_iv_otherImage)
        //广场界面图标
        val familyPlazaFakeBackground = view.findViewById<View>(R.id.familyPlaza_iv_fakeBackground)
        mFamilyPlazaIvFakeBackground = familyPlazaFakeBackground?.apply {
            setOnClickListener(mOnClickListener)
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val height = familyPlazaFakeBackground.height
                    // Height is 0 before the view is measured, so the listener stays registered
                    // until a real height arrives.
                    if (height > 0) {
                        // Removed at once so the margins are applied a single time rather than on
                        // every layout pass.
                        familyPlazaFakeBackground.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val layoutParams = familyPlazaVTabLayout?.layoutParams
                        if (layoutParams is ViewGroup.MarginLayoutParams) {
                            // The tab strip starts right below the fake background. Layouts
                            // without margin params are left unchanged.
                            layoutParams.topMargin = height
                            familyPlazaVTabLayout?.layoutParams = layoutParams
                        }
                        mFamilyPlazaIvOtherImage?.run {
                            val otherImageLayoutParams = this.layoutParams
                            if (otherImageLayoutParams is ViewGroup.MarginLayoutParams) {
                                otherImageLayoutParams.height = statusBarHeight + DipPxConversion.dip2px(familyPlazaFakeBackground.context, 88F)
                                val topImageTop = height + DipPxConversion.dip2px(familyPlazaFakeBackground.context, 56F)
                                // The image's bottom edge lands at height + 56dp. At 3x density
                                // with a 600px background and a 72px status bar, the image height
                                // is 72 + 264 = 336 and topMargin is 600 + 168 - 336 = 432.
                                otherImageLayoutParams.topMargin = topImageTop - otherImageLayoutParams.height
                                mFamilyPlazaIvOtherImage?.layoutParams = otherImageLayoutParams
                            }
                        }
                    }
                }
            })
        }
        //顶部变化布局
        mFamilyPlazaAblAppBarLayout = view.findViewById(R.id.familyPlaza_abl_appBarLayout)
    }

    override fun onReceivedViewCreated(plazaTab: FamilyConfig.PlazaTab) {
        super.onReceivedViewCreated(plazaTab)
        //添加顶部滚动监听
        mFamilyPlazaAblAppBarLayout?.addOnOffsetChangedListener(mOffsetChangedListener)
    }

    override fun onReceivedDestroy() {
        super.onReceivedDestroy()
        mFamilyPlazaAblAppBarLayout?.removeOnOffsetChangedListener(mOffsetChangedListener)
    }

    /**
     * appBar布局改变回调
     */
    private val mOffsetChangedListener = object : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            if (appBarLayout != null) {
                val totalScrollRange = appBarLayout.totalScrollRange
                val toolbarHeight = DipPxConversion.dip2px(appBarLayout.context, 48F)
                // The fade spans 48dp plus the status bar height at the end of the scroll range.
                val section = toolbarHeight + statusBarHeight

                val percent = percent(abs(verticalOffset), section, totalScrollRange)

                mFamilyPlazaIvOtherImage?.alpha = percent
                mFamilyPlazaIvFakeBackground?.alpha = 1 - percent
            }
        }

        /**
         * 获取百分比值
         * @param verticalOffset 当前已滚动距离
         * @param height 决定比率的距离
         * @param totalScrollRange 最大距离
         */
        private fun percent(verticalOffset: Int, height: Int, totalScrollRange: Int): Float {
            val start = totalScrollRange - height
            // Ramps from 0 at start to 1 at full collapse. With a range of 900 and height 216,
            // start is 684, and an offset of 792 gives 0.5, so both views sit at half alpha. If
            // the range is shorter than height, start is negative and the fade is already partway
            // at offset 0.
            return if (start <= verticalOffset) 1.0F * (verticalOffset - start) / height else 0F
        }

    }

    /**
     * 强制去顶部和刷新
     */
    fun toTopAndRefresh() {
        // Does nothing when the view pager is null; otherwise it scrolls the current page to the
        // top before refreshing.
        mFamilyPlazaVpViewPager?.let {
            val currentItem = it.currentItem
            mAdapter.scrollToTop(currentItem)
            doRefresh()
        }
    }

    /**
     * 重试接口请求
     */
    fun retryRequest(forceRequest: Boolean) {
        mPresenter.requestFamilyPlaza(forceRequest)
    }

}
