/*
 * Hosts a tab strip and a ViewPager2 of plaza tabs, forwarding page-item clicks, header clicks and
 * page switches to the presenter, which loads each tab's data. Presenter results return through
 * the IView callbacks. Each result updates that tab's state in the adapter, and only when it
 * concerns the page now shown does it tell the object from provideValidParent() to refresh or
 * finish loading. Results of requests with source Parent, and family-home switches, are passed on
 * to mRequestFamilyPlazaCallback. The page-change callback is registered in onReceivedViewCreated
 * and must be removed in onReceivedDestroy.
 */
package com.pelnoren.chunk.controller.fragment.homepage.family.plaza

import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.MaterialTabLayout
import com.pelnoren.chunk.app.widget.edittext.DesignV100SearchBarView
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.adapter.family.plaza.FamilyPlazaPagerAdapter
import com.pelnoren.chunk.controller.fragment.homepage.family.FamilyContract
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback
import com.pelnoren.chunk.model.family.plaza.FamilyPlazaEntity
import com.pelnoren.chunk.provideValidParent
import com.pelnoren.party.R

// 基本类
open class FamilyPlazaBaseFragment : BaseMVPFrameFragment2<FamilyPlazaContract.IPresenter, FamilyPlazaContract.IModel>(), FamilyPlazaContract.IView, SwipeRefreshCallback.Action {
    private var mFamilyPlazaMtlTabLayout: MaterialTabLayout? = null // 容器标签栏
    protected var mFamilyPlazaVpViewPager: ViewPager2? = null // 容器分页
    /**
     * Set from outside; while null, Parent-sourced results and switch events are dropped.
     */
    var mRequestFamilyPlazaCallback: FamilyPlazaContract.IRequestFamilyPlazaCallback? = null
    /**
     * Forwards page-item events to the presenter; a failed page's retry re-requests the same tab
     * with source SelfRetry.
     */
    protected val mAdapter = FamilyPlazaPagerAdapter(object : FamilyPlazaPagerAdapter.IFamilyPlazaListener {
        // 按钮点击
        override fun onPlazaButtonClick(plazaTab: FamilyConfig.PlazaTab, familyPlazaEntity: FamilyPlazaEntity) {
            mPresenter.onPlazaButtonClick(plazaTab, familyPlazaEntity)
        }

        // 活动点击
        override fun onPlazaActivityClick(plazaTab: FamilyConfig.PlazaTab, familyPlazaEntity: FamilyPlazaEntity) {
            mPresenter.onPlazaActivityClick(plazaTab, familyPlazaEntity)
        }

        // 失败点击
        override fun onFailClick(plazaTab: FamilyConfig.PlazaTab) {
            mPresenter.requestFamilyPlaza(plazaTab, FamilyContract.RequestSource.SelfRetry, null)
        }

        // 主页点击
        override fun onFamilyHomeClick(plazaTab: FamilyConfig.PlazaTab, familyPlazaEntity: FamilyPlazaEntity) {
            mPresenter.onFamilyHomeClick(plazaTab, familyPlazaEntity)
        }
    })

    protected val mOnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // Any id not matched below, including a null view, falls through to search.
            when(v?.id) {
                R.id.familyPlaza_tv_create -> { mPresenter.onCreateFamilyClick() } // 创建帮派
                R.id.familyPlaza_iv_fakeBackground -> { mPresenter.onFamilyAboutClick() } // 关于帮派
                else -> { mPresenter.onSearchFamilyClick() } // 搜索帮派
            }
        }
    }

    // 分页选中监听器
    private val mOnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Indexes PlazaTab.values() by page position, so the pages must be in enum order,
            // matching the list from provideTabList() that the adapter is built from.
            val plazaTab = FamilyConfig.PlazaTab.values()[position]
            mPresenter.onPageChanged(plazaTab)
            mPresenter.requestFamilyPlaza(plazaTab, FamilyContract.RequestSource.Self, null)
            // Re-syncs the parent's refresh state with the new tab's request status, since the
            // request just started may already be finished or cached.
            resumeLoading()
        }
    }

    override fun providePresenter(): FamilyPlazaContract.IPresenter {
        return FamilyPlazaPresenter()
    }

    override fun provideModel(): FamilyPlazaContract.IModel {
        return FamilyPlazaModel()
    }

    override fun onInitViews(view: View) {
        StatusBarUtil.setStatusBarTranslucentMode(activity, true)

        supportTitleView(view.findViewById(R.id.familyPlaza_cl_title), true)
        view.findViewById<View?>(R.id.familyPlaza_iv_fakeBackground)?.setOnClickListener(mOnClickListener) // Header-关于帮派
        view.findViewById<View?>(R.id.familyPlaza_tv_search)?.run {
            // A DesignV100SearchBarView takes the click on its edit background instead of on the
            // whole view.
            if(this is DesignV100SearchBarView) { // 搜索
                setEditBgClick(mOnClickListener)
            } else {
                setOnClickListener(mOnClickListener)
            }
        }

        // 设置标题栏高度：状态栏高度 + 88dp
        view.findViewById<View>(R.id.familyPlaza_tl_toolBar)?.run {
            val marginParam = layoutParams
            // Height is changed only when the params are MarginLayoutParams; otherwise the toolbar
            // keeps its layout height.
            if(marginParam is ViewGroup.MarginLayoutParams) {
                marginParam.height = getStatusBarHeight() + DipPxConversion.dip2px(context, (44 * 2).toFloat())
                layoutParams = marginParam
            }
        }

        // 设置TabLayout
        val listTabString = ArrayList<String>()
        mFamilyPlazaMtlTabLayout = view.findViewById<MaterialTabLayout?>(R.id.familyPlaza_mtl_tabLayout)?.apply {
            mPresenter.provideTabList().forEach { tab: FamilyConfig.PlazaTab ->
                val text = resources.getString(tab.tabResName())
                addTab(newTab().setText(text))
                listTabString.add(text)
            }
        }

        // 设置ViewPager
        mFamilyPlazaVpViewPager = view.findViewById<ViewPager2>(R.id.familyPlaza_vp_viewPager)?.apply {
            // Tabs are given to the adapter before it is attached, so the pager's first layout
            // already knows every page.
            mAdapter.setPlazaTabs(mPresenter.provideTabList().toTypedArray())
            adapter = mAdapter
            mFamilyPlazaMtlTabLayout?.attachTabText(this@apply, listTabString)
        }
    }

    override fun onReceivedShowLoadingView(plazaTab: FamilyConfig.PlazaTab) {
        // Marks this tab's frame with state code 1, the code this fragment uses on the loading
        // path; the fail path below uses 2 and the success path uses 3.
        mAdapter.updateStateFrameLayout(plazaTab, 1)
        mFamilyPlazaVpViewPager?.let {
            // Only the visible page may start the parent's refresh indicator; loading on a hidden
            // tab just updates its frame.
            if(mAdapter.providePlazaTab(it.currentItem) == plazaTab) {
                provideValidParent()?.onReceivedRefresh()
            }
        }
    }

    /**
     * 收到广场规范化请求Parent结果Success
     */
    override fun onReceivedParentSuccess(isSuccess: Boolean?, showJoinSuccessDialog: Boolean, familyId: Int) {
        // Three-way result: true is success, false is failure, null means switching to the family
        // home with the dialog flag and family id.
        if(true == isSuccess) { // Success
            mRequestFamilyPlazaCallback?.onRequestSuccess()
        } else if(false == isSuccess) { // Fail
            mRequestFamilyPlazaCallback?.onRequestFail()
        } else if(null == isSuccess) { // Switch
            mRequestFamilyPlazaCallback?.onReceivedSwitchFamilyHome(showJoinSuccessDialog, familyId)
        }
    }

    override fun onReceivedParentSuccessIgnoreRefreshSwipe() {
        // Unlike the plain success path, passes false to onRequestSuccess.
        mRequestFamilyPlazaCallback?.onRequestSuccess(false)
    }

    /**
     * 收到正常 - 请求Plaza
     */
    override fun onReceivedPlazaSuccess(requestType: FamilyContract.RequestSource, plazaTab: FamilyConfig.PlazaTab, families: ArrayList<FamilyPlazaEntity>) {
        // A Parent-sourced success first notifies the external callback, then still updates the
        // tab below.
        if(requestType == FamilyContract.RequestSource.Parent) {
            onReceivedParentSuccess(isSuccess = true)
        }

        mFamilyPlazaVpViewPager?.let {
            if(mAdapter.providePlazaTab(it.currentItem) == plazaTab) {
                provideValidParent()?.onReceivedLoadFinish(true, false)
            }
        }
        // Data is stored with code 3 for every request source.
        mAdapter.setData(plazaTab, families, 3)
    }

    /**
     * 收到异常 - 请求Plaza
     */
    override fun onReceivedPlazaFail(requestType: FamilyContract.RequestSource, plazaTab: FamilyConfig.PlazaTab) {
        // On a Parent-sourced failure the adapter is left unchanged, so the tab keeps its earlier
        // content; other sources clear it to an empty list with code 2.
        if(requestType == FamilyContract.RequestSource.Parent) {
            onReceivedParentSuccess(isSuccess = false)
        } else {
            mAdapter.setData(plazaTab, arrayListOf(), 2)
        }

        mFamilyPlazaVpViewPager?.let {
            if(mAdapter.providePlazaTab(it.currentItem) == plazaTab) {
                provideValidParent()?.onReceivedLoadFinish(true, false)
            }
        }
    }

    override fun onReceivedUpdatePlazaEntity(plazaTab: FamilyConfig.PlazaTab, plazaEntity: FamilyPlazaEntity) {
        mAdapter.updateDataButtonStatus(plazaTab, plazaEntity)
    }

    override fun onReceivedSwitchFamilyHome(showJoinSuccessDialog: Boolean, familyId: Int) {
        // Routes to the null branch of onReceivedParentSuccess, which reports the switch.
        onReceivedParentSuccess(null, showJoinSuccessDialog, familyId)
    }

    override fun provideCurrentTab(): FamilyConfig.PlazaTab {
        // Falls back to position 0 when there is no pager, and relies on the same enum-order rule
        // as page selection.
        val currentItem = mFamilyPlazaVpViewPager?.currentItem ?: 0
        return FamilyConfig.PlazaTab.values()[currentItem]
    }

    override fun onReceivedViewCreated(plazaTab: FamilyConfig.PlazaTab) {
        // Selects the requested page before registering the callback, so this first selection does
        // not trigger onPageSelected's request; if the tab has no position the current page stays.
        mAdapter.providePosition(plazaTab)?.let { mFamilyPlazaVpViewPager?.setCurrentItem(it) }
        mFamilyPlazaVpViewPager?.registerOnPageChangeCallback(mOnPageChangeCallback)
    }

    override fun onReceivedDestroy() {
        // Pairs with the registration above, so page events stop reaching the presenter after
        // destroy.
        mFamilyPlazaVpViewPager?.unregisterOnPageChangeCallback(mOnPageChangeCallback)
    }

    /**
     * 处理- 恢复时数据加载问题
     */
    override fun resumeLoading() {
        // Does nothing without a pager or a valid parent; the return below leaves the whole method
        // when the position has no tab.
        mFamilyPlazaVpViewPager?.let { viewPager ->
            val position = viewPager.currentItem
            provideValidParent()?.run {
                val plazaTab = mAdapter.providePlazaTab(position) ?: return
                when(mPresenter.provideRequestStatus(plazaTab)) {
                    // Unknown and Requesting show the refresh indicator, Success and Failed end
                    // loading in the same way, and any other status leaves the parent unchanged.
                    FamilyConfig.DataStatus.Unknown, FamilyConfig.DataStatus.Requesting -> onReceivedRefresh()
                    FamilyConfig.DataStatus.Success -> onReceivedLoadFinish(true, false)
                    FamilyConfig.DataStatus.Failed -> onReceivedLoadFinish(true, false)
                    else -> {}
                }
            }
        }
    }

    override fun doRefresh() {
        mFamilyPlazaVpViewPager?.let { viewPager->
            val pagePosition = viewPager.currentItem
            val plazaTab = mAdapter.providePlazaTab(pagePosition) ?: return
            // Pull-to-refresh re-requests only the visible tab, with source SelfRefresh.
            mPresenter.requestFamilyPlaza(plazaTab, FamilyContract.RequestSource.SelfRefresh, null)
        }
    }

    override fun doLoadMore() {}

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_family_plaza_base
    }
}
