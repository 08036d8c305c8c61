/*
 * Hosts the family plaza list. buildIntent adds an optional plaza tab, and initViews sets up a
 * title, a top background sized to the status bar and a FamilyPlazaBaseFragment in the frame. The
 * activity owns the swipe-refresh layout, but the child fragment drives it. A pull-to-refresh
 * forwards to provideValidChild().doRefresh(), and the child reports back through
 * onReceivedRefresh and onReceivedLoadFinish. Refresh and load-more both stay disabled until the
 * first onReceivedLoadFinish passes its flags.
 */
package com.pelnoren.chunk.controller.activity.family.plaza

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.activity.family.simple.SimpleMVPFrameActivity
import com.pelnoren.chunk.controller.fragment.homepage.family.plaza.FamilyPlazaBaseFragment
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback
import com.pelnoren.chunk.provideValidChild
import com.pelnoren.party.R

class FamilyPlazaActivity: SimpleMVPFrameActivity(), SwipeRefreshCallback.SwipeRefreshAttribute, SwipeRefreshCallback.View {

    /**
     * Null until initViews finds it; every use is a safe call, so calls made before setup do
     * nothing.
     */
    private var mFamilyPlazaSwipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null

    companion object {
        /**
         * Only "recommend" and "newest" map to a tab. Any other string, for example "hot", adds no
         * extra, so the fragment gets no tab argument.
         */
        @JvmStatic
        fun buildIntent(context: Context, tabType: String): Intent {
            val intent = Intent(context, FamilyPlazaActivity::class.java)
            val plazaTab = when(tabType) {
                "recommend" -> FamilyConfig.PlazaTab.Recommend
                "newest" -> FamilyConfig.PlazaTab.Newest
                else -> null
            }
            if (plazaTab != null) {
                intent.putExtra("family_plaza_tab", plazaTab)
            }
            return intent
        }
    }

    override fun initViews() {
        setContentView(R.layout.layout_familly_plaza)
        supportTitleView(findViewById(R.id.familyPlaza_dtv_titleView), true)
        findViewById<View>(R.id.familyPlaza_iv_topBackground)?.let {
            val layoutParams = it.layoutParams
            // The height is the status bar height plus 96dp. For example, a 72px status bar at
            // density 3 gives 72 + 288 = 360px.
            layoutParams.height = statusBarHeight + DipPxConversion.dip2px(it.context, 96f)
        }
        mFamilyPlazaSwipeRefreshLayout = findViewById(R.id.familyPlaza_swipeRefreshLayout)
        mFamilyPlazaSwipeRefreshLayout?.let {
            it.setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
                override fun onRefresh() {
                    // A pull is handed to the current valid child. If there is none, the refresh
                    // is dropped and the spinner is left to the layout.
                    this@FamilyPlazaActivity.provideValidChild()?.doRefresh()
                }

                // Load-more pulls are ignored here.
                override fun onLoadMore() {

                }
            })
        }
        // Both gestures start off and are enabled only by onReceivedLoadFinish.
        enableRefresh(false)
        enableLoadMore(false)

        val plazaFragment = FamilyPlazaBaseFragment()
        if (intent.hasExtra("family_plaza_tab")) {
            val plazaTab = intent.getSerializableExtra("family_plaza_tab")
            // The type check ignores a missing extra or one of another type, so only a real
            // PlazaTab reaches the fragment arguments.
            if (plazaTab is FamilyConfig.PlazaTab) {
                val bundle = Bundle()
                bundle.putSerializable("family_plaza_tab", plazaTab)
                plazaFragment.arguments = bundle
            }
        }
        // commitNowAllowingStateLoss runs the replace synchronously, so the fragment is attached
        // before initViews returns. It also does not throw if the state has already been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.familyPlaza_fl_frameLayout, plazaFragment)
            .commitNowAllowingStateLoss()
    }

    /**
     * Shows the spinner when the child starts a refresh itself.
     */
    override fun onReceivedRefresh() {
        mFamilyPlazaSwipeRefreshLayout?.setRefreshing(true)
    }

    /**
     * Ends the loading indicator first, then applies the child's flags for the next gestures.
     */
    override fun onReceivedLoadFinish(canRefresh: Boolean, canLoadMore: Boolean) {
        mFamilyPlazaSwipeRefreshLayout?.loadFinish()
        enableRefresh(canRefresh)
        enableLoadMore(canLoadMore)
    }

    override fun enableRefresh(canRefresh: Boolean) {
        mFamilyPlazaSwipeRefreshLayout?.setCanRefresh(canRefresh)
    }

    override fun enableLoadMore(canLoadMore: Boolean) {
        mFamilyPlazaSwipeRefreshLayout?.setCanLoadMore(canLoadMore)
    }
}
