/*
 * Shows the singer-duel rooms as a two-column grid inside a state container that switches between
 * the loading, failure, empty and content pages. Item clicks, the failure page's retry and outside
 * refresh calls are all sent to the presenter. The presenter then calls back into the IView
 * methods, which set the container state and fill or clear the adapter. A search icon opens
 * RoomSearchActivity.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.room

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.GridDecoration
import com.pelnoren.chunk.controller.activity.RoomSearchActivity
import com.pelnoren.chunk.controller.adapter.voicechat.singerduel.SingerDuelRoomAdapter
import com.pelnoren.chunk.controller.fragment.voicechat.singerduel.SingerDuelRefreshListener
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.party.R

class SingerDuelRoomFragment : BaseMVPFrameFragment2<SingerDuelRoomContract.IPresenter, SingerDuelRoomContract.IModel>(),
    SingerDuelRefreshListener, SingerDuelRoomContract.IView {

    companion object {
        @JvmStatic
        fun newInstance(): SingerDuelRoomFragment = SingerDuelRoomFragment()
    }

    private var flSingerDuelParentRoomTitle: FrameLayout? = null
    private var ivSingerDuelParentRoomSearch: ImageView? = null
    private var nsflSingerDuelRoomRoot: NestedStateFrameLayout? = null
    private var rvSingerDuelRoomList: RecyclerView? = null
    /**
     * Built on first use, so the click listener is attached before the RecyclerView receives the
     * adapter in onInitViews; every tapped card is passed to the presenter to enter that room.
     */
    private val mAdapter by lazy {
        val adapter = SingerDuelRoomAdapter()
        adapter.listener = object : SingerDuelRoomAdapter.IOnSingerDuelRoomListener {
            override fun onItemClick(entity: VoiceChatCardEntity) {
                mPresenter.enterRoom(entity)
            }
        }
        return@lazy adapter
    }

    override fun providePresenter(): SingerDuelRoomPresenter = SingerDuelRoomPresenter()

    override fun provideModel(): SingerDuelRoomModel = SingerDuelRoomModel()

    override fun provideLayoutResId(): Int = R.layout.fragment_singer_duel_room

    override fun onInitViews(view: View) {
        flSingerDuelParentRoomTitle = view.findViewById(R.id.flSingerDuelParentRoomTitle)
        ivSingerDuelParentRoomSearch = view.findViewById(R.id.ivSingerDuelParentRoomSearch)
        // Adds the status bar height as a top margin so the title sits below the status bar. The
        // cast only succeeds when the title's parent is a LinearLayout; any other parent throws
        // ClassCastException.
        flSingerDuelParentRoomTitle?.apply {
            val params = layoutParams as LinearLayout.LayoutParams
            params.setMargins(0, getStatusBarHeight(), 0, 0)
            requestLayout()
        }
        nsflSingerDuelRoomRoot = view.findViewById(R.id.nsflSingerDuelRoomRoot)
        rvSingerDuelRoomList = view.findViewById(R.id.rvSingerDuelRoomList)
        nsflSingerDuelRoomRoot?.apply {
            // Starts with the same code that onStateLoading uses, because the presenter's first
            // request does not show loading itself.
            setState(1)
            setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    // Retrying from the failure page passes true, so the loading state shows again
                    // while the request runs.
                    mPresenter.request(true)
                }
            })
        }
        rvSingerDuelRoomList?.apply {
            adapter = mAdapter
            // Two columns, with a 10dp gap converted to pixels for the decoration.
            layoutManager = GridLayoutManager(context, 2)
            val spaceValue = DipPxConversion.dip2px(10f)
            addItemDecoration(GridDecoration(spaceValue, 1))
        }
        ivSingerDuelParentRoomSearch?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v != null) {
                    val bundle = Bundle()
                    bundle.putInt("share_index", 1)
                    onReceivedOpenActivityInstructions(RoomSearchActivity::class.java, bundle, false)
                }
            }
        })
    }

    override fun onStateLoading() {
        nsflSingerDuelRoomRoot?.setState(1)
    }

    override fun onStateEmpty() {
        nsflSingerDuelRoomRoot?.setState(4)
        // The adapter is cleared as well as hidden, so a later failure sees itemCount 0 and can
        // show the failure page.
        mAdapter.clearAllData()
        rvSingerDuelRoomList?.removeAllViews()
    }

    override fun onStateSuccess() {
        nsflSingerDuelRoomRoot?.setState(3)
    }

    override fun onStateFailure(errno: Int, msg: String?) {
        // A failure replaces the page only when nothing is listed, so a failed refresh keeps the
        // rooms already shown.
        if (mAdapter.itemCount == 0) {
            nsflSingerDuelRoomRoot?.setState(2)
        }
    }

    override fun onReceivedData(entities: List<VoiceChatCardEntity>?) {
        mAdapter.setData(entities)
    }

    override fun refresh() {
        // Outside refreshes fetch quietly and leave the current page visible while the request
        // runs.
        mPresenter.request(false)
    }

}
