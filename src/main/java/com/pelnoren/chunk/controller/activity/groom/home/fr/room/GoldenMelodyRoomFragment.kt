/*
 * Shows the grab room list as a two-column grid inside a state layout and forwards user actions to
 * the presenter. onInitViews wires the views and starts the first request, while onRefresh and
 * refreshData start later ones. Results come back through the IView methods, which switch the
 * state layout, fill the adapter and stop the host's refresh indicator through the callback. Room
 * clicks reach the shared click listener, which reads the clicked room from the view's tag.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.room

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.groom.home.GoldenMelodyFragmentCallback
import com.pelnoren.chunk.controller.activity.groom.home.fr.room.adapter.GoldenMelodyRoomAdapter
import com.pelnoren.chunk.controller.activity.groom.home.fr.room.entity.GoldenMelodyGrabRoomEntity
import com.pelnoren.party.R

import java.util.ArrayList

/**
 *     description : 混唱 -首页-房间列表
 */
class GoldenMelodyRoomFragment : BaseMVPFrameFragment2<GoldenMelodyRoomPresenter, GoldenMelodyRoomModel>(), GoldenMelodyRoomConsole.IView {

    override fun provideLayoutResId(): Int = R.layout.golden_melody_room_fragment_layout
    override fun providePresenter(): GoldenMelodyRoomPresenter = GoldenMelodyRoomPresenter()
    override fun provideModel(): GoldenMelodyRoomModel = GoldenMelodyRoomModel()

    /**
     * Host hooks for the refresh indicator, permission prompts and closing the page. Every use
     * goes through a null-safe call, so anything that happens before setCallback does nothing.
     */
    private var callback: GoldenMelodyFragmentCallback? = null

    fun setCallback(callback: GoldenMelodyFragmentCallback) {
        this.callback = callback
    }

    private var goldenMelodyRoomFragment_nestedStateFrameLayout: NestedStateFrameLayout? = null

    override fun onInitViews(view: View) {
        view.findViewById<View>(R.id.goldenMelodyRoomFragment_back)?.run { setOnClickListener(mClickListener) }
        view.findViewById<View>(R.id.goldenMelodyHomeFragment_title)?.run { setOnClickListener(mClickListener) }

        view.findViewById<RecyclerView>(R.id.goldenMelodyRoomFragment_recyclerView)?.run {
            val gridLayoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // The span count for each position comes from the adapter, out of the 2
                    // columns set on this layout manager.
                    override fun getSpanSize(position: Int): Int = goldenMelodyRoomAdapter.getSpanSize(position)
                }
            }
            layoutManager = gridLayoutManager
            adapter = goldenMelodyRoomAdapter
        }

        val layout = view.findViewById<NestedStateFrameLayout>(R.id.goldenMelodyRoomFragment_nestedStateFrameLayout)?.apply {
            // The refresh indicator only turns on here if setCallback ran before the views were
            // set up.
            callback?.setRefreshing(true)
            setState(1)
            setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                // Retrying from the failure page repeats the initial steps: indicator on, state 1,
                // then a new request.
                override fun onClicked() {
                    callback?.setRefreshing(true)
                    setState(1)
                    mPresenter.onRequestGrabRooms()
                }
            })
        }
        goldenMelodyRoomFragment_nestedStateFrameLayout = layout

        mPresenter.onRequestGrabRooms()
    }

    /**
     * Unlike the retry path, this does not turn the refresh indicator on; it only resets the state
     * layout to 1 and requests again.
     */
    fun onRefresh() {
        goldenMelodyRoomFragment_nestedStateFrameLayout?.setState(1)
        mPresenter.onRequestGrabRooms()
    }

    override fun onReceivedGrabRoomsSucceedEmpty() {
        callback?.setRefreshing(false)
        // Clearing the adapter makes itemCount 0, so a later failed refresh falls back to state 4
        // instead of showing a stale list.
        goldenMelodyRoomAdapter.setData(null)
        goldenMelodyRoomFragment_nestedStateFrameLayout?.setState(4)
    }

    override fun onReceivedGrabRoomsSucceed(entity: ArrayList<GoldenMelodyGrabRoomEntity>) {
        callback?.setRefreshing(false)
        // Non-empty results switch to state 3 before the adapter gets the data; empty results go
        // to onReceivedGrabRoomsSucceedEmpty instead.
        goldenMelodyRoomFragment_nestedStateFrameLayout?.setState(3)
        goldenMelodyRoomAdapter.setData(entity)
    }

    /**
     * When false, no load has succeeded yet, so state 2 is shown; otherwise the old list (or the
     * empty state 4 when the last load had no rooms) is shown again and the refresh indicator stops.
     */
    override fun onReceivedGrabRoomsFailed(_successful: Boolean) {
        if (!_successful) {
            goldenMelodyRoomFragment_nestedStateFrameLayout?.setState(2)
        } else {
            goldenMelodyRoomFragment_nestedStateFrameLayout?.setState(if (goldenMelodyRoomAdapter.itemCount == 0) 4 else 3)
        }
        callback?.setRefreshing(false)
    }

    override fun onReceivedRequestPermission(voiceSeatsBluetooth: PermissionsTypeV2, simpleIonDialogClickListener: SimpleIonDialogClickListener) {
        this.callback?.onReceivedRequestPermission(voiceSeatsBluetooth, simpleIonDialogClickListener)
    }

    /**
     * This listener is passed to the adapter as well as set on the header views. Ids without a
     * branch in the when do nothing.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) return
            when (v.id) {
                R.id.goldenMelodyRoomAdapter_root -> {
                    val tag = v.tag
                    // Only a tag holding a room entity leads to enterRoom, where the presenter
                    // checks the microphone permission first.
                    if (tag is GoldenMelodyGrabRoomEntity) {
                        mPresenter.enterRoom(tag)
                    }
                }
                R.id.goldenMelodyRoomFragment_back -> {
                    callback?.finishPage()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Built on first use with mClickListener, which is already set because property initialisers
     * run at construction, before onInitViews.
     */
    private val goldenMelodyRoomAdapter: GoldenMelodyRoomAdapter by lazy { GoldenMelodyRoomAdapter(mClickListener) }

    fun refreshData() {
        // 外部调用刷新
        mPresenter?.onRequestGrabRooms()
    }

}
