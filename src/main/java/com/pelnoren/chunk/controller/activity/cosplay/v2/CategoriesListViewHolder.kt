/*
 * Shows dress categories in a list with pull gestures and load-more turned off. Loaded data goes
 * to the adapter, which also receives the listener, and reloads are forwarded to that listener.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.view.ViewGroup
import com.pelnoren.chunk.controller.adapter.cosplay.v2.CategoriesAdapter
import com.pelnoren.chunk.model.cosplay.DressCategoryInfo
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase
import com.pelnoren.party.R

/**
 * @Description: 类目列表ui
 */
class CategoriesListViewHolder(container: ViewGroup, private val actionListener: ICategoriesListActionListener) : CosPlayBaseListViewHolder<List<DressCategoryInfo>>(container.context) {
    private val categoriesAdapter: CategoriesAdapter

    init {
        categoriesAdapter = CategoriesAdapter(container.context,actionListener)
        // Disabling pull matches canPullUp returning false and the empty onLoadMore.
        refreshRecyclerView?.setMode(PullToRefreshBase.Mode.DISABLED)
        refreshRecyclerView?.refreshableView?.adapter = categoriesAdapter
    }

    override fun onLoadDataSuccess(data: List<DressCategoryInfo>) {
        // The base handler runs before the adapter receives the list.
        super.onLoadDataSuccess(data)
        categoriesAdapter.setData(data)
    }

    fun setCategoriesList(categoriesInfo: List<DressCategoryInfo>?) {
        if (categoriesInfo != null) {
            onLoadDataSuccess(categoriesInfo)
        } else {
            // A null list counts as a failure with code 0 and an empty message, while an empty
            // list still counts as success.
            onLoadDataFailed(0, "")
        }
    }

    override fun onReload() {
        super.onReload()
        // The listener is notified after the base reload runs.
        actionListener.onCategoriesReload()
    }

    override fun canPullUp(): Boolean {
        return false
    }

    /**
     * The recycler view itself serves as the content layout, so both ids are the same.
     */
    override fun getContentLayoutId(): Int {
        return R.id.recycler_view
    }

    override fun getPullToRefreshRecyclerViewId(): Int {
        return R.id.recycler_view
    }

    override fun getStateFrameLayoutId(): Int {
        return R.id.stateFrameLayout
    }

    override fun layoutId(): Int {
        return R.layout.cos_play_categories_list_layout
    }

    override fun onLoadMore(offset: Int) {

    }

    interface ICategoriesListActionListener{

        fun onCategoriesItemClick(category: DressCategoryInfo)

        fun onCategoriesReload()

    }

    override fun toTop() {}
}
