/*
 * Hosts a single FamilyHomeFragment inside a pull-to-refresh layout and passes it the family id
 * and membership flag from the launching intent as fragment arguments. The activity observes the
 * shared family LiveData in BaseUserConfig and forwards each new FamilyEntity to that same
 * fragment instance, removing the observer in onReceivedViewDestroyed. A pull on the layout calls
 * doRefresh on the result of provideValidChild(). The SwipeRefreshCallback methods then drive the
 * layout's spinner and its refresh and load-more switches.
 */
package com.pelnoren.chunk.controller.activity.family.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.family.simple.SimpleMVPFrameActivity
import com.pelnoren.chunk.controller.fragment.homepage.family.home.FamilyHomeFragment
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback
import com.pelnoren.chunk.model.family.FamilyEntity
import com.pelnoren.chunk.provideValidChild
import com.pelnoren.party.R

class FamilyHomeActivity : SimpleMVPFrameActivity(), SwipeRefreshCallback.SwipeRefreshAttribute, SwipeRefreshCallback.View {

    companion object {
        @JvmOverloads
        @JvmStatic
        fun open(context: Context, familyId: Int, isMember: Boolean = false) {
            val intent = Intent(context, FamilyHomeActivity::class.java)
            // These extra keys must match the ones initViews reads back when it builds the
            // fragment arguments.
            intent.putExtra("family_id", familyId)
            intent.putExtra("family_member", isMember)
            context.startActivity(intent)
        }
    }

    private var familyHome_cl_root: SwipeRefreshSmartMoreLayout? = null
    /**
     * The fragment is created with the activity, so the observer and initViews always work on this
     * one instance.
     */
    private val mHomeFragment = FamilyHomeFragment()
    override fun onInitFuture() {
        supportStatusBar(true)
        // Because the activity is the LifecycleOwner, LiveData only delivers changes while the
        // activity is at least STARTED.
        BaseUserConfig.ins().familyLiveData.observe(this@FamilyHomeActivity, mFamilyDetailObserver)
    }

    override fun initViews() {
        setContentView(R.layout.layout_familly_home)
        familyHome_cl_root = findViewById<SwipeRefreshSmartMoreLayout>(R.id.familyHome_cl_root)?.apply {
            this.setOnRefreshListener(object: SwipeRefreshSmartMoreLayout.OnRefreshListener {
                override fun onRefresh() {
                    this@FamilyHomeActivity.provideValidChild()?.doRefresh()
                }

                override fun onLoadMore() {

                }

            })
        }
        // Both gestures start off and are only turned on again through onReceivedLoadFinish.
        enableRefresh(false)
        enableLoadMore(false)
        val bundle = Bundle()
        // A missing or null intent yields family id 0.
        bundle.putInt("family_id", intent?.getIntExtra("family_id", 0) ?: 0)
        // "family_member" is passed on from the intent; a missing extra becomes false.
        bundle.putBoolean("family_member", intent?.getBooleanExtra("family_member", false) ?: false)
        // This screen always sends tab_type as false.
        bundle.putBoolean("tab_type", false)
        // The fragment replaces the contents of the refresh layout itself.
        // commitNowAllowingStateLoss runs synchronously, so the fragment is attached before
        // initViews returns, and it does not throw if state was already saved.
        supportFragmentManager.beginTransaction().replace(R.id.familyHome_cl_root, mHomeFragment.apply { arguments = bundle }).commitNowAllowingStateLoss()
    }

    override fun onReceivedViewDestroyed() {
        super.onReceivedViewDestroyed()
        BaseUserConfig.ins().familyLiveData.removeObserver(mFamilyDetailObserver)
    }

    private val mFamilyDetailObserver = object: Observer<FamilyEntity> {
        override fun onChanged(value: FamilyEntity) {
            mHomeFragment.onReceivedFamilyChange(value)
        }

    }

    override fun onReceivedRefresh() {
        familyHome_cl_root?.setRefreshing(true)
    }

    override fun onReceivedLoadFinish(canRefresh: Boolean, canLoadMore: Boolean) {
        // If the layout was not found, nothing happens: the spinner is not stopped and the flags
        // are not changed. For example, (true, false) stops loading, allows pull-to-refresh and
        // blocks load-more.
        familyHome_cl_root?.let {
            it.loadFinish()
            enableRefresh(canRefresh)
            enableLoadMore(canLoadMore)
        }
    }

    override fun enableRefresh(canRefresh: Boolean) {
        familyHome_cl_root?.setCanRefresh(canRefresh)
    }

    override fun enableLoadMore(canLoadMore: Boolean) {
        familyHome_cl_root?.setCanLoadMore(canLoadMore)
    }
}
