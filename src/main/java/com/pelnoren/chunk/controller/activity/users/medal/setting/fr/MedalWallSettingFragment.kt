/*
 * Shows one page of the medal wall setting screen as a three-column grid inside a state layout.
 * The page at position 0 takes its list from the host through the callback. Any other page asks
 * the presenter, which goes through the model to the server and answers in onReceivedMyWallSucceed
 * or onReceivedMyWallFailed. Taps on a grid item go to the host. The host pushes deletions and
 * selection changes back in through the last two methods, which forward them to the adapter.
 */
package com.pelnoren.chunk.controller.activity.users.medal.setting.fr

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.WallCategoriesEntity
import com.pelnoren.chunk.controller.activity.users.medal.setting.adapter.MedalWallSettingAdapter
import com.pelnoren.party.R

class MedalWallSettingFragment() : BaseMVPFrameFragment2<MedalWallSettingFragmentContract.IPresenter, MedalWallSettingFragmentContract.IModel>(), MedalWallSettingFragmentContract.IView {

    /**
     * Kept from onInitViews so request results that arrive later can switch the layout's state; it
     * stays null if the layout id is not found, and then those switches do nothing.
     */
    private var medalWallSettingFragment_nestedStateFrameLayout: NestedStateFrameLayout? = null

    private var pos = 0
    private var callback: MedalWallSettingFragmentCallback? = null

    var categories: WallCategoriesEntity? = null
    /**
     * Lets the host set the page position, category and callback. With the no-argument
     * constructor, pos stays 0 and callback stays null, so the page takes the first-page path,
     * gets null data and shows state 4.
     */
    constructor(pos: Int, categories: WallCategoriesEntity?, callback: MedalWallSettingFragmentCallback?) : this() {
        this.categories = categories
        this.pos = pos
        this.callback = callback
    }

    override fun providePresenter(): MedalWallSettingFragmentPresenter {
        return MedalWallSettingFragmentPresenter()
    }

    override fun provideModel(): MedalWallSettingFragmentContract.IModel {
        return MedalWallSettingFragmentModel()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.meadl_wall_setting_item_layout
    }

    override fun onInitViews(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.medalWallSettingFragment_recyclerView)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = GridLayoutManager(recyclerView?.context, 3, RecyclerView.VERTICAL, false)

        val stateLayout = view.findViewById<NestedStateFrameLayout>(R.id.medalWallSettingFragment_nestedStateFrameLayout)
        if (stateLayout != null) {
            // Tapping the failed page puts the layout back to state 1 and repeats the same
            // category request.
            stateLayout?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    stateLayout?.setState(1)
                    mPresenter.onRequestMyWall(categories)
                }
            })

            // The first page is supplied by the host; the others are loaded from the server.
            if (pos == 0) {
                val firstPageData = callback?.onRequestFirstPage()
                adapter.setData(firstPageData)
                if (firstPageData == null || firstPageData.size == 0) {
                    stateLayout?.setState(4)
                } else {
                    stateLayout?.setState(3)
                }
            } else {
                stateLayout?.setState(1)
                mPresenter.onRequestMyWall(categories)
            }
        }

        medalWallSettingFragment_nestedStateFrameLayout = stateLayout
    }

    /**
     * Must stay declared above adapter, since property initializers run top to bottom and the
     * adapter is built with this listener.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(view: View?) {
            if (view == null) {
                return
            }
            when (view.id) {
                R.id.medalWallSettingAdapter_root -> {
                    val tag = view.getTag()
                    val pos = view.getTag(R.id.tag_0)
                    // The host is told only when the item's tag holds a MedalWallsEntity and tag_0
                    // holds an Int; other taps on the root are dropped.
                    if (tag is MedalWallsEntity && pos is Int) {
                        callback?.onSelectedMedalWallChange(tag)
                    }
                }
            }
        }
    }

    private val adapter = MedalWallSettingAdapter(mClickListener)

    override fun onReceivedMyWallSucceed(medals: ArrayList<MedalWallsEntity>?) {
        // The host receives the server list and returns the list the adapter shows, but the empty
        // or filled state is still chosen from the server list.
        var data: ArrayList<MedalWallsEntity>? = callback?.onRequestSelectPage(medals)
        adapter.setData(data)
        if (medals == null || medals.size == 0) {
            medalWallSettingFragment_nestedStateFrameLayout?.setState(4)
        } else {
            medalWallSettingFragment_nestedStateFrameLayout?.setState(3)
        }
    }

    override fun onReceivedMyWallFailed() {
        // A failed reload keeps any items already shown in state 3; only an empty grid shows state
        // 2.
        val count = adapter.getItemCount()
        if (count == 0) {
            medalWallSettingFragment_nestedStateFrameLayout?.setState(2)
        } else {
            medalWallSettingFragment_nestedStateFrameLayout?.setState(3)
        }
    }

    fun onReceivedWallDelete(deleteWall: SimpleMedalWallEntity) {
        adapter.onReceivedWallDelete(deleteWall)
    }
    fun onReceivedSelectedMedalWallChange(chatMedalWall: ArrayList<SimpleMedalWallEntity>?) {
        adapter.onReceivedSelectedMedalWallChange(chatMedalWall)
    }
}
