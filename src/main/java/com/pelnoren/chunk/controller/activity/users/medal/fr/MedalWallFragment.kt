/*
 * Shows one page of a medal wall as a three-column grid and drives its loading state. Position 0
 * takes its medals straight from the host through the callback. Every other position asks the
 * presenter for the wall of the category the host returns for that position, if any. Replies come
 * back through onReceivedMyWallSucceed or onReceivedMyWallFailed, which fill the adapter, set the
 * state layout and turn the host's refreshing indicator off. The host must pass callback and
 * position through the secondary constructor before the views are created, because the adapter and
 * the first load both read them.
 */
package com.pelnoren.chunk.controller.activity.users.medal.fr

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.users.medal.adapter.MedalWallAdapter
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.party.R

/**
 * 获得徽章界面展示fr
 */
class MedalWallFragment() : BaseMVPFrameFragment2<MedalWallFragmentContract.IPresenter, MedalWallFragmentContract.IModel>(), MedalWallFragmentContract.IView {

    /**
     * Null until onInitViews finds it, so every state change goes through a safe call.
     */
    private var medalWallFragment_nestedStateFrameLayout: NestedStateFrameLayout? = null

    /**
     * Handles only clicks on views whose id is medalWallAdapter_root; the clicked entity is read
     * from the view's tag, and a tag of any other type is ignored.
     */
    val mClickListener = object : OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            v?:return
            when(v.id){
                R.id.medalWallAdapter_root->{
                    (v.tag as? MedalWallsEntity)?.let { callback?.onClickedItem(it) }
                }
            }
        }
    }
    /**
     * Built on first use, which is in onInitViews, so it receives the callback value held at that
     * moment; a later change to callback does not reach the adapter.
     */
    private val adapter by lazy { MedalWallAdapter(mClickListener,callback) }

    /**
     * These stay null and 0 under the no-argument constructor. Such a fragment loads as position 0
     * with no host data: onRequestFirstPage is never called, allData is null and the layout ends
     * in state 2.
     */
    var callback: MedalWallFragmentCallback?=null
    var _pos:Int = 0

    constructor(pos:Int,callback: MedalWallFragmentCallback?):this(){
        this.callback = callback
        this._pos = pos
    }

    override fun providePresenter(): MedalWallFragmentContract.IPresenter = MedalWallFragmentPresenter()

    override fun provideModel(): MedalWallFragmentContract.IModel = MedalWallFragmentModel()


    override fun onInitViews(view: View) {
        view.findViewById<RecyclerView>(R.id.medalWallFragment_recyclerView)?.apply {
            adapter = this@MedalWallFragment.adapter
            layoutManager = GridLayoutManager(context,3,LinearLayoutManager.VERTICAL,false)
        }
        medalWallFragment_nestedStateFrameLayout = view.findViewById<NestedStateFrameLayout>(R.id.medalWallFragment_nestedStateFrameLayout)?.apply {
            // Retry always goes to the network, even for position 0. When the host has no category
            // for this position, it only shows state 3.
            this.setFailedPageClickedListener(object :NestedStateFrameLayout.StateClickedListener{
                override fun onClicked() {
                    setState(3)
                    _pos.let {
                        callback?.getCallWallCategories(it)?.let { intent ->
                            callback?.setRefreshing(true)
                            mPresenter.onRequestMyWall(intent)
                        }
                    }
                }
            })
            // State 3 is set before any data arrives and stays if no request is made.
            setState(3)
        }
        // Example: at position 0, a host list of three medals fills the grid and shows state 3,
        // while a null or empty list shows state 2, the same state as a failed request.
        if (_pos == 0) {
            var allData:ArrayList<MedalWallsEntity>? =  callback?.onRequestFirstPage()
            if (allData == null || allData.size == 0) medalWallFragment_nestedStateFrameLayout?.setState(2)
            else {
                adapter.setData(allData)
                medalWallFragment_nestedStateFrameLayout?.setState(3)
            }
        } else {
            _pos.let {
                // Refreshing is only turned on when a category exists, so a null category leaves
                // the indicator untouched.
                callback?.getCallWallCategories(it)?.let { intent ->
                    callback?.setRefreshing(true)
                    mPresenter.onRequestMyWall(intent)
                }
            }
        }
    }

    override fun onReceivedMyWallSucceed(medals: ArrayList<MedalWallsEntity>?) {
        // A null or empty reply shows state 4, unlike an empty first page, which shows state 2.
        if (medals == null || medals.size == 0) medalWallFragment_nestedStateFrameLayout?.setState(4)
        else {
            adapter.setData(medals)
            medalWallFragment_nestedStateFrameLayout?.setState(3)
        }
        callback?.setRefreshing(false)
    }

    override fun onReceivedMyWallFailed() {
        medalWallFragment_nestedStateFrameLayout?.setState(2)
        callback?.setRefreshing(false)
    }

    /**
     * Always requests from the network, even at position 0, whose first content came from the
     * host.
     */
    fun onRefresh() {
        callback?.setRefreshing(true)
        // Unlike onInitViews, refreshing is turned on first; when no category exists for this
        // position it is cleared again at once.
        val category = callback?.getCallWallCategories(_pos)
        if (category != null) mPresenter.onRequestMyWall(category) else callback?.setRefreshing(false)
    }

    fun onPageSelected(){
        adapter.onPageSelected()
    }

    /**
     * Returns whatever the adapter reports for the selection change.
     */
    fun updateSelect(entity: MedalWallsEntity):Boolean{
        return adapter.updateSelect(entity)
    }
    override fun provideLayoutResId(): Int = R.layout.meadl_wall_item_layout

}
