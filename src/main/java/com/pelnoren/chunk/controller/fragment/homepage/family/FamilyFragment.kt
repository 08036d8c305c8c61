/*
 * Shows the family center: a swipe-refresh layout wraps a state frame layout, and the presenter
 * swaps child fragments into the root container. Pull-to-refresh gestures and failed-page clicks
 * are forwarded to FamilyPresenter. The presenter answers through the IView callbacks, which set
 * the state layout and stop the refresh animation. Refresh and load-more start disabled. Only the
 * failure callback re-enables pull-to-refresh, and both success callbacks disable it again, so the
 * pull gesture is usable only after a failed load.
 */
package com.pelnoren.chunk.controller.fragment.homepage.family

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback
import com.pelnoren.party.R

/**
 * 功能作用：家族中心
 */
class FamilyFragment : BaseMVPFrameFragment2<FamilyContract.IPresenter, FamilyContract.IModel>(),
        FamilyContract.IView, HomeRedirection, SwipeRefreshCallback.SwipeRefreshAttribute, SwipeRefreshCallback.View {

    private var mFamilySwipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private var mFamilyNsflFrameLayout: NestedStateFrameLayout? = null

    override fun providePresenter(): FamilyContract.IPresenter {
        return FamilyPresenter()
    }

    override fun provideModel(): FamilyContract.IModel {
        return FamilyModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        StatusBarUtil.setStatusBarTranslucentMode(activity, true)
    }

    override fun onInitViews(view: View) {
        view.run {
            // Both views are held as nullable fields and used with safe calls, so callbacks that
            // arrive before the views are found do nothing.
            mFamilySwipeRefreshLayout = findViewById(R.id.family_swipeRefreshLayout)

            mFamilySwipeRefreshLayout?.run {
                setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
                    override fun onRefresh() {
                        mPresenter.onFamilyRequestRefresh()
                    }

                    override fun onLoadMore() {

                    }

                })
            }

            // Disabled until onReceivedFamilyFail turns refresh back on through
            // onReceivedLoadFinish(true, false).
            enableRefresh(false)
            enableLoadMore(false)

            mFamilyNsflFrameLayout = findViewById(R.id.family_nsfl_frameLayout)

            mFamilyNsflFrameLayout?.run {
                setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                    override fun onClicked() {
                        // Retry goes to the presenter rather than reloading here, so the presenter
                        // decides the request source.
                        mPresenter.onFamilyRequestRetryClick()
                    }
                })
            }

        }

    }

    /**
     * 切换到家族 Fragment
     */
    override fun onReceivedSwitchFamilyFragment(fragment: Fragment, tag: String) {
        try {
            // replace removes whatever child currently sits in family_cl_root, and the transaction
            // runs synchronously even after state is saved; if it throws, the exception is only
            // printed and the previous child stays.
            childFragmentManager.beginTransaction().replace(R.id.family_cl_root, fragment, tag).commitNowAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onReceivedDisplayLoadingInstructions() {
        super.onReceivedDisplayLoadingInstructions()

        // Shows the loading state and starts the refresh animation in one step.
        mFamilyNsflFrameLayout?.setState(1)

        onReceivedRefresh()
    }

    override fun onReceivedFamilyFail() {


        mFamilyNsflFrameLayout?.setState(2)

        // Stops the animation and enables pull-to-refresh, keeping load-more off, so the user can
        // pull to retry.
        onReceivedLoadFinish(true, false)
    }


    /**
     * 规则：
     * 家族第一次加载， 则不用关闭当前刷新
     * 点击刷新按钮或者异常页刷新按钮， 需要关闭当前刷新
     */
    override fun onReceivedFamilyPlazaSuccess(autoRefresh: Boolean) {
        mFamilyNsflFrameLayout?.setState(3)

        // When autoRefresh is false the refresh animation and enabled flags are left untouched.
        if (autoRefresh)
            onReceivedLoadFinish(false, false)
    }

    override fun onReceivedFamilyHomeSuccess() {
        mFamilyNsflFrameLayout?.setState(3)

        onReceivedLoadFinish(false, false)
    }

    /**
     * 强制家族中心滚动到顶部 & 显示刷新动画 & 同时发起刷新
     */
    fun toTopAndRefresh() {
        // Public entry point for code holding this fragment; the presenter does the scrolling, the
        // animation and the request.
        mPresenter?.toTopAndRefresh()
    }

    override fun onReceivedRefresh() {
        mFamilySwipeRefreshLayout?.run {
            isRefreshing = true
        }
    }

    override fun enableRefresh(canRefresh: Boolean) {
        mFamilySwipeRefreshLayout?.setCanRefresh(canRefresh)
    }

    override fun onReceivedLoadFinish(canRefresh: Boolean, canLoadMore: Boolean) {
        mFamilySwipeRefreshLayout?.run {
            // Ends any running refresh or load-more animation before the enabled flags are
            // applied.
            loadFinish()
            enableRefresh(canRefresh)
            enableLoadMore(canLoadMore)
        }
    }

    override fun enableLoadMore(canLoadMore: Boolean) {
        mFamilySwipeRefreshLayout?.setCanLoadMore(canLoadMore)
    }

    override fun getNextHomeStartJumpTarget(): Int {
        return 60000
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_family
    }


}
