/*
 * Drives a dress-store list screen: the constructor binds views from the inflated layout and sets
 * up a vertical list that only allows pull-from-end loading. Subclasses switch between a usable
 * store, where the list is shown and the VIP discount hint is updated, and an unusable one, where
 * an image is shown and the list and hint are hidden. Status switches the state overlay against
 * the content.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshRecyclerView
import com.pelnoren.party.R

open class BaseDressStoreListViewHolder: CosPlayBaseViewHolder {

    protected val stateFrameLayout: StateFrameLayout
    protected val contentLayout: FrameLayout
    protected val refreshRecyclerView: PullToRefreshRecyclerView
    protected val storeUnusableIv: AppCompatImageView
    protected val vipHintLayout: LinearLayout
    protected val vipHintTv: BaseTextView
    private val layoutManager: LinearLayoutManager

    constructor(context: Context): super(context) {
        stateFrameLayout = rootView.findViewById(R.id.stateFrameLayout)
        contentLayout = rootView.findViewById(R.id.contentLayout)
        refreshRecyclerView = rootView.findViewById(R.id.recycler_view)
        storeUnusableIv = rootView.findViewById(R.id.store_unusable_iv)
        vipHintLayout = rootView.findViewById(R.id.vip_hint_layout)
        vipHintTv = rootView.findViewById(R.id.vip_hint_tv)

        // Kept as a field so toTop can scroll through it.
        layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        refreshRecyclerView.apply {
            // Only the pull-from-end gesture is enabled, so pulling from the start does nothing.
            mode = PullToRefreshBase.Mode.PULL_FROM_END
            refreshableView.apply {
                layoutManager = this@BaseDressStoreListViewHolder.layoutManager
                addItemDecoration(getDefaultItemDecoration())
            }
        }
    }


    /**
     * The property setter below is renamed for the JVM because it would otherwise share the
     * signature setStatus(Int) with this method.
     */
    fun setStatus(status: Int) { this.status = status }

    // 0 shows the loading state and hides the content; any other value hides all states
    @set:JvmName("setStatusProperty")
    var status : Int = 0
        get() = field
        set(value){
            field = value
            contentLayout.visibility = if (field == 0) View.GONE else View.VISIBLE
            stateFrameLayout.setState(if(field == 0) 1 else 3)
        }

    protected fun updateVipStats(vipDiscount: String?){
        // The hint shows only for a non-VIP user with a non-empty discount; a null or empty
        // discount hides it, for example when storeUsable() is called with its default null.
        if ((!BaseUserConfig.ins().isVipAvailable && !TextUtils.isEmpty(vipDiscount))) {
            vipHintLayout.visibility = View.VISIBLE
            vipHintTv.text = vipHintTv.context.getString(R.string.dress_shop_dialog_vip_hint_discounts3,vipDiscount)
        }else{
            vipHintLayout.visibility = View.GONE
        }
    }

    protected fun storeUsable(vipDiscount: String? = null){
        updateVipStats(vipDiscount)
        storeUnusableIv.visibility = View.GONE
        refreshRecyclerView.visibility = View.VISIBLE
    }

    /**
     * Hides the VIP hint whatever the user's VIP state.
     */
    protected fun storeUnusable(){
        vipHintLayout.visibility = View.GONE
        storeUnusableIv.visibility = View.VISIBLE
        refreshRecyclerView.visibility = View.GONE
    }

    override fun toTop() {
        // Offset 0 puts the first item flush with the list's top edge.
        layoutManager.scrollToPositionWithOffset(0,0)
    }

    override fun layoutId(): Int {
        return R.layout.cos_play_dress_store_list_layout
    }

    /**
     * Only toggles visibility; the hint text stays whatever updateVipStats last set.
     */
    fun refreshVipStatus(){
        vipHintLayout.visibility = if (BaseUserConfig.ins().isVipAvailable) View.GONE else View.VISIBLE
    }

}
